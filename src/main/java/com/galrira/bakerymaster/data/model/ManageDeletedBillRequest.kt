/*
 * Request body pairing an action string with the sale id it targets.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class ManageDeletedBillRequest(
    @SerializedName("action")
    val action: String,
    @SerializedName("sale_id")
    val saleId: Int
)
