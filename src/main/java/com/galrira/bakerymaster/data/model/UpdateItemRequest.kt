/*
 * Request body for editing an existing item, sent by Gson under snake_case keys. The action
 * defaults to update_item, so a caller need only give the id, name, category and price.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Omitted fields take the defaults bakery, pcs, 5.0 GST and a 5.0 stock alert, and
 * productionUnitId stays null.
 */
data class UpdateItemRequest(
    @SerializedName("action") val action: String = "update_item",
    @SerializedName("item_id") val itemId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("item_type") val itemType: String = "bakery",
    @SerializedName("production_unit_id") val productionUnitId: Int? = null,
    @SerializedName("unit") val unit: String = "pcs",
    @SerializedName("default_price") val defaultPrice: Double,
    @SerializedName("gst_percent") val gstPercent: Double = 5.0,
    @SerializedName("min_stock_alert") val minStockAlert: Double = 5.0
)
