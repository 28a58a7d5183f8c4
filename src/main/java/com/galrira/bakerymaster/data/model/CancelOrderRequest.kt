package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request to cancel an order.
 */
data class CancelOrderRequest(
    @SerializedName("order_id")
    val orderId: Int,

    @SerializedName("reason")
    val reason: String = ""
)
