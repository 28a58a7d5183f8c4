/*
 * Holds one baking matrix row: an item's total required quantity, a shop count and a per-shop
 * breakdown, read from snake_case JSON keys by Gson.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * itemId and itemName have no defaults, so Gson skips the constructor and an absent key gives null
 * or zero, not "General" or an empty list.
 */
data class BakingMatrixItem(
    @SerializedName("item_id")        val itemId: Int,
    @SerializedName("item_name")      val itemName: String,
    @SerializedName("category_name")  val categoryName: String = "General",
    @SerializedName("unit")           val unit: String = "pcs",
    @SerializedName("total_required") val totalRequired: Double = 0.0,
    @SerializedName("shop_count")     val shopCount: Int = 0,
    @SerializedName("sort_order")     val sortOrder: Int? = 0,
    @SerializedName("shop_breakdown") val shopBreakdown: List<ShopBreakdownItem> = emptyList(),
    // Batch sizing the matrix row shows when the server sends it.
    @SerializedName("batch_unit")     val batchUnit: Int? = null,
    @SerializedName("is_pre_built_pack") val isPreBuiltPack: Boolean = false
)
