/*
 * Holds one user's account record as Gson reads it from a JSON object, with each snake_case key
 * mapped to a property and defaults used for keys that are absent.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; without
 * input, role is "shop" and productionType is "bakery", while the remaining optional fields stay
 * null.
 */
data class UserData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("business_id") val businessId: Int? = null,
    @SerializedName("business_name") val businessName: String? = null,
    @SerializedName("username") val username: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("role") val role: String = "shop",
    @SerializedName("production_type") val productionType: String? = "bakery",
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("mapped_production_id") val mappedProductionId: Int? = null,
    @SerializedName("mapped_sweet_production_id") val mappedSweetProductionId: Int? = null,
    @SerializedName("bakery_kitchen_name") val bakeryKitchenName: String? = null,
    @SerializedName("sweet_kitchen_name") val sweetKitchenName: String? = null,
    @SerializedName("token") val token: String? = null
)
