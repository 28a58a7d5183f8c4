/*
 * Checkout reply with the new sale's id, bill number and totals, plus the full sale when the
 * server sends it; each default stands when its key is absent.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class PosCheckoutResponse(
    @SerializedName("sale_id") val saleId: Int = 0,
    @SerializedName("bill_number") val billNumber: String = "",
    @SerializedName("subtotal") val subtotal: Double = 0.0,
    @SerializedName("tax_amount") val taxAmount: Double = 0.0,
    @SerializedName("discount_amount") val discountAmount: Double = 0.0,
    @SerializedName("grand_total") val grandTotal: Double = 0.0,
    @SerializedName("sale") val sale: RetailSale? = null
)
