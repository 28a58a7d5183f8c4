/*
 * Wraps a list of deleted bills with a total count; both default to empty or zero.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeletedBillsResponse(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("deleted_bills")
    val deletedBills: List<DeletedBill> = emptyList()
)
