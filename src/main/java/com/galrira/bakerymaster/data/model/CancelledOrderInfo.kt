/*
 * Describes one cancelled order as Gson reads it from JSON: the ordering shop, the production
 * side, contact phones, totals, the reason, and request and cancel times kept as unparsed strings.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also provides a no-argument constructor for Gson to
 * use, and missing keys keep values such as status "cancelled".
 */
data class CancelledOrderInfo(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("order_number") val orderNumber: String = "",
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("shop_phone") val shopPhone: String? = null,
    @SerializedName("production_name") val productionName: String? = null,
    @SerializedName("production_phone") val productionPhone: String? = null,
    @SerializedName("status") val status: String = "cancelled",
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("total_items") val totalItems: Int = 0,
    @SerializedName("cancel_reason") val cancelReason: String? = null,
    @SerializedName("cancel_requested_at") val cancelRequestedAt: String? = null,
    @SerializedName("cancelled_at") val cancelledAt: String? = null
)
