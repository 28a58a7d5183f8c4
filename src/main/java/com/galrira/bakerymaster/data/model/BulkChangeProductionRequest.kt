package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * JSON body для action=bulk_change_production.
 *
 * Назначение/снятие production_units для группы items.
 */
data class BulkChangeProductionRequest(
    val action: String = "bulk_change_production",
    @SerializedName("item_ids") val itemIds: List<Int>,
    @SerializedName("production_unit_id") val productionUnitId: Int? = null,
)
