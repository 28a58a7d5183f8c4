/*
 * Describes one stocked or sold item, with price, GST rate, stock levels and an optional
 * production unit, each property mapped to its snake_case JSON key for Gson.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps defaults such
 * as unit "pcs" and 5.0 GST when a key is absent.
 */
data class BakeryItem(
    @SerializedName("id")               val id: Int = 0,
    @SerializedName("category_id")      val categoryId: Int? = null,
    @SerializedName("category_name")    val categoryName: String? = null,
    @SerializedName("item_type")        val itemType: String? = "bakery",
    @SerializedName("name")             val name: String = "",
    @SerializedName("unit")             val unit: String = "pcs",
    @SerializedName("default_price")    val defaultPrice: Double = 0.0,
    @SerializedName("gst_percent")      val gstPercent: Double = 5.0,
    @SerializedName("current_stock")    val currentStock: Double = 0.0,
    @SerializedName("min_stock_alert")  val minStockAlert: Double? = null,
    @SerializedName("production_unit_id")   val productionUnitId: Int? = null,
    @SerializedName("production_unit_name") val productionUnitName: String? = null,
    @SerializedName("sort_order")       val sortOrder: Int? = 0
)
