/*
 * Gson maps a kitchen's raw-material stock reply onto this class by its snake_case keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Built in Kotlin, only kitchenId must be passed; counts default to zero, materials to an empty
 * list.
 */
data class RawMaterialsResponse(
    @SerializedName("kitchen_id") val kitchenId: Int,
    @SerializedName("total_items") val totalItems: Int = 0,
    @SerializedName("low_stock_count") val lowStockCount: Int = 0,
    @SerializedName("materials") val materials: List<KitchenRawMaterial> = emptyList()
)
