/*
 * Request body that deletes one item, sent as the delete_item action plus item_id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeleteItemRequest(
    @SerializedName("action")
    val action: String = "delete_item",
    @SerializedName("item_id")
    val itemId: Int
)
