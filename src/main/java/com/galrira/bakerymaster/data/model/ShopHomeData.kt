/*
 * Carries a dated summary for one shop as Gson maps it from JSON: the shop's and its mapped
 * kitchen's contact details, today's sales, bill and kitchen-order counts, in-stock total, and
 * lists of recent sales and orders, each property bound to its snake_case key.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Phone and address may be null, counters default to zero and lists to empty when built in Kotlin.
 */
data class ShopHomeData(
    @SerializedName("date") val date: String,
    @SerializedName("shop_name") val shopName: String,
    @SerializedName("shop_phone") val shopPhone: String? = null,
    @SerializedName("shop_address") val shopAddress: String? = null,
    @SerializedName("mapped_kitchen_name") val mappedKitchenName: String,
    @SerializedName("mapped_kitchen_phone") val mappedKitchenPhone: String? = null,

    @SerializedName("today_sales") val todaySales: Double = 0.0,
    @SerializedName("today_bills_count") val todayBillsCount: Int = 0,
    @SerializedName("total_in_stock_items") val totalInStockItems: Double = 0.0,

    @SerializedName("today_kitchen_orders_count") val todayKitchenOrdersCount: Int = 0,
    @SerializedName("pending_orders_count") val pendingOrdersCount: Int = 0,

    @SerializedName("recent_sales") val recentSales: List<RecentCustomerSale> = emptyList(),
    @SerializedName("recent_orders") val recentOrders: List<RecentKitchenOrder> = emptyList()
)
