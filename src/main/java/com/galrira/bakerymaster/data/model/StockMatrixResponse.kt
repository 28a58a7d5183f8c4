/*
 * Gson-mapped stock summary giving shop and item counts, with matrix rows that default to empty.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class StockMatrixResponse(
    @SerializedName("shops_count") val shopsCount: Int,
    @SerializedName("items_count") val itemsCount: Int,
    @SerializedName("matrix") val matrix: List<StockMatrixRow> = emptyList()
)
