/*
 * Gson request body that deletes the listed item ids, with action defaulting to bulk_delete_items.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class BulkDeleteItemsRequest(
    @SerializedName("action")
    val action: String = "bulk_delete_items",

    @SerializedName("item_ids")
    val itemIds: List<Int>
)
