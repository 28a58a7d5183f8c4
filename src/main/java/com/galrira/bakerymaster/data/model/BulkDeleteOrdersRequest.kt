/*
 * Gson request body that deletes the listed order ids, with action defaulting to
 * bulk_delete_orders.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class BulkDeleteOrdersRequest(
    @SerializedName("action")
    val action: String = "bulk_delete_orders",

    @SerializedName("order_ids")
    val orderIds: List<Int>
)
