/*
 * Holds the units directory reply that Gson reads from snake_case keys. It carries total and
 * per-kind counts next to separate UnitItem lists for shops, production units and admins.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * The counts are separate fields and are not derived from the list sizes here. The lists default
 * to empty when the class is built in Kotlin.
 */
data class UnitsDirectoryResponse(
    @SerializedName("total_units")
    val totalUnits: Int,

    @SerializedName("shops_count")
    val shopsCount: Int,

    @SerializedName("kitchens_count")
    val kitchensCount: Int,

    @SerializedName("shops")
    val shops: List<UnitItem> = emptyList(),

    @SerializedName("production_units")
    val productionUnits: List<UnitItem> = emptyList(),

    @SerializedName("admins")
    val admins: List<UnitItem> = emptyList()
)
