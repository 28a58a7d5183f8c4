package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * JSON body для action=bulk_change_category.
 */
data class BulkChangeCategoryRequest(
    val action: String = "bulk_change_category",
    @SerializedName("item_ids") val itemIds: List<Int>,
    @SerializedName("category_id") val categoryId: Int,
)
