/*
 * Carries a new status for one order, optionally with adjusted item payloads.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * items defaults to null for a status change without item adjustments.
 */
data class UpdateOrderStatusRequest(
    @SerializedName("order_id") val orderId: Int,
    @SerializedName("status") val status: String,
    @SerializedName("items") val items: List<AdjustedItemPayload>? = null
)
