/*
 * Models one salary advance as a dated expense entry tied to a shop, with Gson mapping each
 * snake_case JSON key to its property.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only shopName, category, notes and createdAt have defaults, so the rest must be passed when an
 * item is built in Kotlin.
 */
data class StaffSalaryAdvanceItem(
    @SerializedName("id")           val id: Int,
    @SerializedName("shop_id")      val shopId: Int,
    @SerializedName("shop_name")    val shopName: String? = null,
    @SerializedName("title")        val title: String,
    @SerializedName("category")     val category: String = "wages",
    @SerializedName("amount")       val amount: Double,
    @SerializedName("notes")        val notes: String? = null,
    @SerializedName("expense_date") val expenseDate: String,
    @SerializedName("created_at")   val createdAt: String? = null
)
