/*
 * Records one credit inflow to a shop, which Gson maps from snake_case JSON keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and Gson leaves
 * absent keys at these values, such as cash.
 */
data class ShopCredit(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("shop_name") val shopName: String? = null,
    @SerializedName("credit_type") val creditType: String = "cash",
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("title") val title: String = "Credit Inflow",
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("credit_date") val creditDate: String = "",
    @SerializedName("created_at") val createdAt: String? = null
)
