/*
 * Checkout body for the point of sale: the cart lines, an optional customer name and phone, a
 * payment method (cash by default) and a discount (zero by default).
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class PosCheckoutRequest(
    @SerializedName("items") val items: List<CartPayloadItem>,
    @SerializedName("customer_name") val customerName: String = "",
    @SerializedName("customer_phone") val customerPhone: String = "",
    @SerializedName("payment_method") val paymentMethod: String = "cash",
    @SerializedName("discount") val discount: Double = 0.0
)
