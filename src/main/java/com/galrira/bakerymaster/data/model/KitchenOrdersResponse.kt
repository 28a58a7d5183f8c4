/*
 * Wraps one kitchen's order list for a date as read from JSON, holding the orders themselves as
 * KitchenOrder values.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * The header fields are nullable while counts and orders default to empty collections, so readers
 * of date, kitchenName or totalCount must handle null.
 */
data class KitchenOrdersResponse(
    @SerializedName("date")
    val date: String? = "",

    @SerializedName("date_label")
    val dateLabel: String? = "",

    @SerializedName("kitchen_id")
    val kitchenId: Int? = 0,

    @SerializedName("kitchen_name")
    val kitchenName: String? = "",

    @SerializedName("total_count")
    val totalCount: Int? = 0,

    @SerializedName("counts")
    val counts: Map<String, Int> = emptyMap(),

    @SerializedName("orders")
    val orders: List<KitchenOrder> = emptyList()
)
