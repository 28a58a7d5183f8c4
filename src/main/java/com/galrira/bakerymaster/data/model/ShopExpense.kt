/*
 * Records one expense for a shop, optionally tied to a staff member, which Gson maps from
 * snake_case JSON keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Dates are kept as raw strings, and when built in Kotlin without them, expenseType defaults to
 * store and category to misc.
 */
data class ShopExpense(
    @SerializedName("id") val id: Int,
    @SerializedName("shop_id") val shopId: Int,
    @SerializedName("shop_name") val shopName: String? = null,
    @SerializedName("staff_id") val staffId: Int? = null,
    @SerializedName("staff_name") val staffName: String? = null,
    @SerializedName("expense_type") val expenseType: String = "store",
    @SerializedName("title") val title: String,
    @SerializedName("category") val category: String = "misc",
    @SerializedName("amount") val amount: Double,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("expense_date") val expenseDate: String,
    @SerializedName("created_at") val createdAt: String? = null
)
