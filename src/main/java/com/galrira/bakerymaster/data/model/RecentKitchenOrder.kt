/*
 * Gson fills this from one recent kitchen order's JSON, keyed by snake_case names.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * orderDate is required, while createdAt and productionName default to null and totalAmount to
 * 0.0.
 */
data class RecentKitchenOrder(
    @SerializedName("id") val id: Int,
    @SerializedName("order_number") val orderNumber: String,
    @SerializedName("status") val status: String,
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("order_date") val orderDate: String,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("production_name") val productionName: String? = null
)
