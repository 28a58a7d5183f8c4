/*
 * Body for creating a category, where action defaults to "create_category" and item_type to
 * "bakery".
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class CreateCategoryRequest(
    @SerializedName("action") val action: String = "create_category",
    @SerializedName("name") val name: String,
    @SerializedName("item_type") val itemType: String = "bakery"
)
