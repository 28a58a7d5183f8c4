package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Статистика точки — выручка сегодня и количество чеков.
 */
data class BranchStat(
    @SerializedName("shop_id") val shopId: Int,
    val name: String,
    val phone: String? = null,
    @SerializedName("today_sales") val todaySales: Double = 0.0,
    @SerializedName("today_bills") val todayBills: Int = 0,
)
