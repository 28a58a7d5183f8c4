/*
 * Holds a catalog reply that Gson reads from JSON into three lists.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each list defaults to empty, so a missing key gives an empty list.
 */
data class ItemsCatalogResponse(
    @SerializedName("categories") val categories: List<Category> = emptyList(),
    @SerializedName("production_units") val productionUnits: List<UnitItem> = emptyList(),
    @SerializedName("items") val items: List<BakeryItem> = emptyList()
)
