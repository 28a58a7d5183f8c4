/*
 * Holds one raw material a kitchen stocks, mapped by Gson from JSON through @SerializedName keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * isLowStock is its own field and is not derived here from currentStock and minimumAlertStock; id,
 * kitchenId, name and currentStock have no defaults, so building one in code must supply them, and
 * only updatedAt may be null.
 */
data class KitchenRawMaterial(
    @SerializedName("id")
    val id: Int,

    @SerializedName("kitchen_id")
    val kitchenId: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("category")
    val category: String = "ingredients",

    @SerializedName("unit")
    val unit: String = "kg",

    @SerializedName("current_stock")
    val currentStock: Double,

    @SerializedName("minimum_alert_stock")
    val minimumAlertStock: Double = 5.0,

    @SerializedName("is_low_stock")
    val isLowStock: Boolean = false,

    @SerializedName("updated_at")
    val updatedAt: String? = null
)
