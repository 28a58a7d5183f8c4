/*
 * Request body that deletes one expense, sent as the delete_expense action plus expense_id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeleteExpenseRequest(
    @SerializedName("action")
    val action: String = "delete_expense",
    @SerializedName("expense_id")
    val expenseId: Int
)
