package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Raw Materials ────────────────────────────────────────────────────────────

// ─── Request ──────────────────────────────────────────────────────────────────

data class AddRawMaterialRequest(
    @SerializedName("action") val action: String = "add_material",
    @SerializedName("name") val name: String,
    @SerializedName("category") val category: String = "ingredients",
    @SerializedName("unit") val unit: String = "kg",
    @SerializedName("initial_stock") val initialStock: Double = 0.0,
    @SerializedName("minimum_alert_stock") val minimumAlertStock: Double = 5.0
)
