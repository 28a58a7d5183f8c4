/*
 * Request body naming an order and a decision on its cancellation, with reason empty unless given.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class ManageCancellationRequest(
    @SerializedName("order_id")
    val orderId: Int,
    @SerializedName("decision")
    val decision: String,
    @SerializedName("reason")
    val reason: String = ""
)
