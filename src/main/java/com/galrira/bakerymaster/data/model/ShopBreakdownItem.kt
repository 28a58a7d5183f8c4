/*
 * Holds one shop's share of a quantity, which Gson maps from snake_case JSON keys such as shop_id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class ShopBreakdownItem(
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("quantity") val quantity: Double = 0.0
)
