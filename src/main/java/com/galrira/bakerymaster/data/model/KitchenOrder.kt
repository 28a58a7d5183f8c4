/*
 * Describes one kitchen order as Gson reads it from JSON: the ordering shop, an optional
 * production unit, the total, status, cancellation details and the line items.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for keys the JSON omits.
 */
data class KitchenOrder(
    @SerializedName("id")                    val id: Int = 0,
    @SerializedName("order_number")          val orderNumber: String = "",
    @SerializedName("shop_id")               val shopId: Int = 0,
    @SerializedName("shop_name")             val shopName: String = "",
    @SerializedName("shop_phone")            val shopPhone: String? = null,
    @SerializedName("shop_gstin")            val shopGstin: String? = null,
    @SerializedName("shop_gst_enabled")      val shopGstEnabled: Int = 1,
    @SerializedName("production_id")         val productionId: Int? = null,
    @SerializedName("production_unit_name")  val productionUnitName: String? = null,
    @SerializedName("production_phone")      val productionPhone: String? = null,
    @SerializedName("production_gstin")      val productionGstin: String? = null,
    @SerializedName("production_gst_enabled")val productionGstEnabled: Int = 1,
    @SerializedName("total_amount")          val totalAmount: Double = 0.0,
    @SerializedName("order_date")            val orderDate: String = "",
    @SerializedName("status")                val status: String = "pending",
    @SerializedName("order_type")            val orderType: String? = "bakery",
    @SerializedName("notes")                 val notes: String? = null,
    @SerializedName("cancel_reason")             val cancelReason: String? = null,
    @SerializedName("cancel_requested_at")      val cancelRequestedAt: String? = null,
    @SerializedName("cancelled_at")             val cancelledAt: String? = null,
    @SerializedName("items")                 val items: List<KitchenOrderItem> = emptyList()
)
