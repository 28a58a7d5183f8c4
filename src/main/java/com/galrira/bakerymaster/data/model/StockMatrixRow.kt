package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * One item of the branch stock matrix with a cell per shop.
 */
data class StockMatrixRow(
    @SerializedName("item_id") val itemId: Int = 0,
    @SerializedName("item_name") val itemName: String = "",
    @SerializedName("unit") val unit: String = "pcs",
    @SerializedName("shops") val shops: List<ShopStockItem> = emptyList()
)
