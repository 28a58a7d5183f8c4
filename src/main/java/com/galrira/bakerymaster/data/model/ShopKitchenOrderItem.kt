/*
 * Describes one line of an order as Gson reads it, with ordered and fulfilled quantities, variance
 * and pricing.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * fulfilledQuantity is nullable while quantity is not, so null and 0.0 stay distinct;
 * addedByKitchen is an Int flag, and itemList reads only itemName, quantity and unit.
 */
data class ShopKitchenOrderItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("item_id") val itemId: Int = 0,
    @SerializedName("item_name") val itemName: String = "",
    @SerializedName("quantity") val quantity: Double = 0.0,
    @SerializedName("fulfilled_quantity") val fulfilledQuantity: Double? = null,
    @SerializedName("production_notes") val productionNotes: String? = null,
    @SerializedName("variance_quantity") val varianceQuantity: Double = 0.0,
    @SerializedName("unit") val unit: String = "pcs",
    @SerializedName("default_price") val defaultPrice: Double = 0.0,
    @SerializedName("gst_percent") val gstPercent: Double = 5.0,
    @SerializedName("added_by_kitchen") val addedByKitchen: Int = 0,
    @SerializedName("sort_order") val sortOrder: Int? = 0
)
