/*
 * Request body for adding a credit, serialized by Gson under the snake_case keys given in each
 * SerializedName.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Callers must pass amount and creditDate; every other field has a default.
 */
data class AddCreditRequest(
    @SerializedName("action") val action: String = "add_credit",
    @SerializedName("shop_id") val shopId: Int? = null,
    @SerializedName("credit_type") val creditType: String = "cash",
    @SerializedName("title") val title: String = "Cash Balance Add",
    @SerializedName("amount") val amount: Double,
    @SerializedName("notes") val notes: String = "",
    @SerializedName("credit_date") val creditDate: String
)
