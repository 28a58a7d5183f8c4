/*
 * Gson fills this from one recent customer sale's JSON by snake_case keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Bill number, total and payment method are required; shop, customer details and created_at
 * default to null.
 */
data class RecentCustomerSale(
    @SerializedName("id") val id: Int,
    @SerializedName("shop_name") val shopName: String? = null,
    @SerializedName("bill_number") val billNumber: String,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("grand_total") val grandTotal: Double,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("created_at") val createdAt: String? = null
)
