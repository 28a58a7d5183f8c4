/*
 * Request body that deletes one credit, sent as the delete_credit action plus credit_id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeleteCreditRequest(
    @SerializedName("action")
    val action: String = "delete_credit",
    @SerializedName("credit_id")
    val creditId: Int
)
