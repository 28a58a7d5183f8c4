package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A customer bill as the sales report, the POS checkout and the receipt printers read it.
 */
data class RetailSale(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("shop_address") val shopAddress: String? = null,
    @SerializedName("shop_phone") val shopPhone: String? = null,
    @SerializedName("bill_number") val billNumber: String = "",
    @SerializedName("sale_date") val saleDate: String = "",
    @SerializedName("payment_method") val paymentMethod: String = "cash",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("subtotal") val subtotal: Double = 0.0,
    @SerializedName("discount_amount") val discountAmount: Double = 0.0,
    @SerializedName("tax_amount") val taxAmount: Double = 0.0,
    @SerializedName("grand_total") val grandTotal: Double = 0.0,
    @SerializedName("items") val items: List<RetailSaleItem> = emptyList()
)
