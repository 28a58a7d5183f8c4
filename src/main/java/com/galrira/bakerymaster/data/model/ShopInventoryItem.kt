/*
 * Describes one inventory item of a shop as Gson maps it from snake_case JSON keys. Stock levels
 * and the alert threshold are Doubles, so fractional quantities fit.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * isLow is read from JSON; nothing here compares currentStock with minStockAlert.
 */
data class ShopInventoryItem(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("unit") val unit: String,
    @SerializedName("default_price") val defaultPrice: Double,
    @SerializedName("min_stock_alert") val minStockAlert: Double,
    @SerializedName("current_stock") val currentStock: Double,
    @SerializedName("is_low") val isLow: Boolean = false
)
