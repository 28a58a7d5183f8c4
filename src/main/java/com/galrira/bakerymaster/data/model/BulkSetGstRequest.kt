/*
 * Gson request body that applies one GST percentage to every listed item id, with the percentage
 * defaulting to 5.0.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class BulkSetGstRequest(
    @SerializedName("action")
    val action: String = "bulk_set_gst",

    @SerializedName("item_ids")
    val itemIds: List<Int>,

    @SerializedName("gst_percent")
    val gstPercent: Double = 5.0
)
