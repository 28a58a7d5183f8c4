/*
 * Request body for recording an expense, serialized by Gson with each field under its
 * SerializedName key.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Callers must pass title, amount and expenseDate; the rest have defaults, with shopId and staffId
 * null.
 */
data class AddExpenseRequest(
    @SerializedName("action") val action: String = "add_expense",
    @SerializedName("shop_id") val shopId: Int? = null,
    @SerializedName("staff_id") val staffId: Int? = null,
    @SerializedName("expense_type") val expenseType: String = "store",
    @SerializedName("title") val title: String,
    @SerializedName("category") val category: String = "misc",
    @SerializedName("amount") val amount: Double,
    @SerializedName("notes") val notes: String = "",
    @SerializedName("expense_date") val expenseDate: String
)
