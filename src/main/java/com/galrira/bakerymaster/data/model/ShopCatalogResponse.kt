/*
 * Describes a shop's catalog as Gson decodes it: the shop's categories, an optional type and
 * production unit id, and any tagged production units.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only categories has no default, so Kotlin callers must always pass it.
 */
data class ShopCatalogResponse(
    @SerializedName("shop_id") val shopId: Int,
    @SerializedName("type") val type: String? = null,
    @SerializedName("production_unit_id") val productionUnitId: Int? = null,
    @SerializedName("tagged_production_units") val taggedProductionUnits: List<TaggedProductionUnit> = emptyList(),
    @SerializedName("categories") val categories: List<Category>
)
