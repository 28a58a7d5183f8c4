/*
 * Stock update request for one raw material, with its action defaulting to update_stock.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * setStock and quantityChange both default to null, so a caller may give either one, both or
 * neither.
 */
data class UpdateRawMaterialStockRequest(
    @SerializedName("action") val action: String = "update_stock",
    @SerializedName("material_id") val materialId: Int,
    @SerializedName("set_stock") val setStock: Double? = null,
    @SerializedName("quantity_change") val quantityChange: Double? = null
)
