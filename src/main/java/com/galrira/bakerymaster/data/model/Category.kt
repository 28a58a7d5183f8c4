/*
 * Holds one named category and its bakery items, nested inline in the same JSON.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A missing item_type falls back to "bakery" and missing items to an empty list.
 */
data class Category(
    @SerializedName("id")          val id: Int = 0,
    @SerializedName("name")        val name: String = "",
    @SerializedName("item_type")   val itemType: String? = "bakery",
    @SerializedName("description") val description: String? = null,
    @SerializedName("items")       val items: List<BakeryItem> = emptyList()
)
