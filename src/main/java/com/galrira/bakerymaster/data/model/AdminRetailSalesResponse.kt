package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Admin Retail Sales ───────────────────────────────────────────────────────

data class AdminRetailSalesResponse(
    @SerializedName("date") val date: String = "",
    @SerializedName("filter_label") val filterLabel: String? = "",
    @SerializedName("total_revenue") val totalRevenue: Double = 0.0,
    @SerializedName("total_bills") val totalBills: Int = 0,
    @SerializedName("sales") val sales: List<RetailSale> = emptyList()
)
