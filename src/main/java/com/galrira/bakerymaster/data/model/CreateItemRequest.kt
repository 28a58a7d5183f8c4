/*
 * Holds the fields for creating an item. Gson writes each property to JSON under the key named in
 * its annotation.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Callers must give name, categoryId, unit and defaultPrice. The other fields fall back to their
 * defaults, including the fixed action value.
 */
data class CreateItemRequest(
    @SerializedName("action")            val action: String = "create_item",
    @SerializedName("name")              val name: String,
    @SerializedName("category_id")       val categoryId: Int,
    @SerializedName("item_type")         val itemType: String = "bakery",
    @SerializedName("production_unit_id") val productionUnitId: Int? = null,
    @SerializedName("unit")              val unit: String,
    @SerializedName("default_price")     val defaultPrice: Double,
    @SerializedName("gst_percent")       val gstPercent: Double = 5.0,
    @SerializedName("min_stock_alert")   val minStockAlert: Double = 5.0
)
