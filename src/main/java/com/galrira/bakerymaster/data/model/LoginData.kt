/*
 * Carries a login reply that either nests the user in a user object or spreads the same fields at
 * the top level beside the token. resolveUser hands back one UserData either way.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults, so id 0 or an empty token mean the value was not sent.
 */
data class LoginData(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("user")
    val user: UserData? = null,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("username")
    val username: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("role")
    val role: String = "shop",
    @SerializedName("production_type")
    val productionType: String? = "bakery",
    @SerializedName("business_id")
    val businessId: Int? = null,
    @SerializedName("business_name")
    val businessName: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("mapped_production_id")
    val mappedProductionId: Int? = null,
    @SerializedName("mapped_sweet_production_id")
    val mappedSweetProductionId: Int? = null,
    @SerializedName("bakery_kitchen_name")
    val bakeryKitchenName: String? = null,
    @SerializedName("sweet_kitchen_name")
    val sweetKitchenName: String? = null
) {
    // Helper to get the properly structured User object
    fun resolveUser(): UserData {
        // A nested user is returned as is, with its own token. Otherwise the flat fields fill a
        // new UserData, e.g. a reply with token abc and no role key gives token abc and role shop.
        return user ?: UserData(
            id = id,
            businessId = businessId,
            businessName = businessName,
            username = username,
            name = name,
            role = role,
            productionType = productionType,
            phone = phone,
            address = address,
            mappedProductionId = mappedProductionId,
            mappedSweetProductionId = mappedSweetProductionId,
            bakeryKitchenName = bakeryKitchenName,
            sweetKitchenName = sweetKitchenName,
            token = token
        )
    }
}
