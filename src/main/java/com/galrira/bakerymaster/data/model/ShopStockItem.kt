/*
 * Holds one shop's stock reading. isLow comes from the JSON and is not compared against stock
 * here.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class ShopStockItem(
    @SerializedName("shop_id")
    val shopId: Int,
    @SerializedName("shop_name")
    val shopName: String,
    @SerializedName("stock")
    val stock: Double,
    @SerializedName("is_low")
    val isLow: Boolean
)
