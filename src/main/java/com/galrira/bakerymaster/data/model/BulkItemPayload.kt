/*
 * Describes one item entry inside a bulk create request, serialized by Gson under snake_case keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only name is required; the rest fall back to General Bakery, bakery, pcs, price 0.0 and stock
 * alert 5.0.
 */
data class BulkItemPayload(
    @SerializedName("name")
    val name: String,

    @SerializedName("category_name")
    val categoryName: String = "General Bakery",

    @SerializedName("item_type")
    val itemType: String = "bakery",

    @SerializedName("production_unit_id")
    val productionUnitId: Int? = null,

    @SerializedName("unit")
    val unit: String = "pcs",

    @SerializedName("default_price")
    val defaultPrice: Double = 0.0,

    @SerializedName("gst_percent")
    val gstPercent: Double? = null,

    @SerializedName("min_stock_alert")
    val minStockAlert: Double = 5.0
)
