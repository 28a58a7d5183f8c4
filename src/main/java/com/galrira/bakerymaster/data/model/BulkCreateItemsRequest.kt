/*
 * Gson request body for creating items in bulk from a structured item list, raw text, or both,
 * optionally tied to one production unit.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class BulkCreateItemsRequest(
    @SerializedName("items")
    val items: List<BulkItemPayload> = emptyList(),

    @SerializedName("raw_text")
    val rawText: String? = null,

    @SerializedName("production_unit_id")
    val productionUnitId: Int? = null
)
