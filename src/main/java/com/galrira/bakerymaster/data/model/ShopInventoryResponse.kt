/*
 * Wraps a shop's inventory items with totals sent alongside them. The stock total is a Double,
 * like each item's currentStock.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class ShopInventoryResponse(
    @SerializedName("total_items_count") val totalItemsCount: Int,
    @SerializedName("total_stock_count") val totalStockCount: Double,
    @SerializedName("low_stock_count") val lowStockCount: Int,
    @SerializedName("items") val items: List<ShopInventoryItem> = emptyList()
)
