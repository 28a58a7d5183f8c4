/*
 * Pairs one item's current stock at a shop with its alert threshold, both Double, as named in the
 * JSON keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class LowStockAlert(
    @SerializedName("shop_id")
    val shopId: Int,
    @SerializedName("shop_name")
    val shopName: String,
    @SerializedName("item_name")
    val itemName: String,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("current_stock")
    val currentStock: Double,
    @SerializedName("min_stock_alert")
    val minStockAlert: Double
)
