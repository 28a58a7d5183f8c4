/*
 * Holds a shop account's profile as Gson reads it from JSON: login username, role, status, contact
 * details and the linked production kitchen.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers that omit them get businessId 1, mappedProductionId 0 and null for the optional
 * contact and kitchen fields.
 */
data class ShopProfileData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("business_id")
    val businessId: Int = 1,
    @SerializedName("username")
    val username: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("role")
    val role: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("mapped_production_id")
    val mappedProductionId: Int = 0,
    @SerializedName("mapped_kitchen_name")
    val mappedKitchenName: String? = null,
    @SerializedName("mapped_kitchen_phone")
    val mappedKitchenPhone: String? = null
)
