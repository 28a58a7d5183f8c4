/*
 * Gson-serialized payload reporting one item's fulfilled quantity, keyed by its numeric id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Omitted notes serialize as an empty string rather than null.
 */
data class AdjustedItemPayload(
    @SerializedName("id") val id: Int,
    @SerializedName("fulfilled_quantity") val fulfilledQuantity: Double,
    @SerializedName("production_notes") val productionNotes: String = ""
)
