package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * JSON body для action=bulk_adjust_prices.
 */
data class BulkAdjustPricesRequest(
    val action: String = "bulk_adjust_prices",
    @SerializedName("item_ids") val itemIds: List<Int>,
    val mode: String,
    val value: Double,
)
