/*
 * Holds one deleted bill as read from JSON: its number, shop, customer, total, payment method and
 * sale date, plus when, by whom and why it was deleted.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Customer and deletion fields are nullable, so display code must handle null for each; itemCount
 * carries only a number of items, not the items themselves.
 */
data class DeletedBill(
    @SerializedName("id")
    val id: Int,

    @SerializedName("bill_number")
    val billNumber: String,

    @SerializedName("shop_id")
    val shopId: Int,

    @SerializedName("shop_name")
    val shopName: String,

    @SerializedName("customer_name")
    val customerName: String? = null,

    @SerializedName("customer_phone")
    val customerPhone: String? = null,

    @SerializedName("grand_total")
    val grandTotal: Double,

    @SerializedName("payment_method")
    val paymentMethod: String = "cash",

    @SerializedName("sale_date")
    val saleDate: String = "",

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("deleted_at")
    val deletedAt: String? = null,

    @SerializedName("deleted_by_name")
    val deletedByName: String? = null,

    @SerializedName("delete_reason")
    val deleteReason: String? = null,

    @SerializedName("item_count")
    val itemCount: Int = 0
)
