package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * One line of a customer bill; the keys are the ones KitchenOrderItem uses.
 */
data class RetailSaleItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("item_id") val itemId: Int = 0,
    @SerializedName("item_name") val itemName: String = "",
    @SerializedName("unit") val unit: String = "pcs",
    @SerializedName("quantity") val quantity: Double = 0.0,
    @SerializedName("unit_price") val unitPrice: Double = 0.0,
    @SerializedName("gst_percent") val gstPercent: Double = 0.0,
    @SerializedName("total_price") val totalPrice: Double = 0.0
)
