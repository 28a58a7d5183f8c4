package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Admin Dashboard ──────────────────────────────────────────────────────────

data class AdminDashboardData(
    @SerializedName("date") val date: String,
    @SerializedName("today_revenue") val todayRevenue: Double,
    @SerializedName("today_bills_count") val todayBillsCount: Int,
    @SerializedName("month_revenue") val monthRevenue: Double,
    @SerializedName("today_orders_count") val todayOrdersCount: Int,
    @SerializedName("pending_orders") val pendingOrders: Int,
    @SerializedName("total_branches_count") val totalBranchesCount: Int = 0,
    @SerializedName("total_kitchens_count") val totalKitchensCount: Int = 0,
    @SerializedName("total_items_count") val totalItemsCount: Int = 0,
    @SerializedName("branches") val branches: List<BranchStat> = emptyList(),
    @SerializedName("low_stock_alerts") val lowStockAlerts: List<LowStockAlert> = emptyList()
)
