/*
 * Holds one order as Gson maps it from snake_case JSON keys: header fields for the shop and
 * production side, its ShopKitchenOrderItem lines, and two computed strings for display that are
 * derived again on every read rather than stored.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * orderTime keeps up to five characters after the first space in createdAt, so a value ending "
 * 08:30:15" gives "08:30", while a null createdAt or one with no space gives "". itemList strips a
 * trailing ".0" from each Double quantity, so 2.0 shows as "Bun x 2 pcs" but 2.5 stays "2.5".
 */
data class ShopKitchenOrderDetails(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("order_number") val orderNumber: String = "",
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("shop_gstin") val shopGstin: String? = null,
    @SerializedName("production_id") val productionId: Int = 0,
    @SerializedName("production_name") val productionName: String? = null,
    @SerializedName("production_phone") val productionPhone: String? = null,
    @SerializedName("production_gstin") val productionGstin: String? = null,
    @SerializedName("status") val status: String = "pending",
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("order_date") val orderDate: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("items") val items: List<ShopKitchenOrderItem> = emptyList(),
    /** Who placed the order: "shop" or "manager". */
    @SerializedName("ordered_by") val orderedBy: String? = null,
    @SerializedName("ordered_by_name") val orderedByName: String? = null,
    @SerializedName("dispatched_by_name") val dispatchedByName: String? = null,
    @SerializedName("reference_order") val referenceOrder: String? = null
) {
    /** The time of created_at ("yyyy-MM-dd HH:mm:ss" gives "HH:mm"). */
    val orderTime: String get() = createdAt?.substringAfter(' ', "")?.take(5) ?: ""

    /** The lines as "name x quantity unit", joined by ", " as the order card splits them. */
    val itemList: String get() = items.joinToString(", ") { "${it.itemName} x ${it.quantity.toString().removeSuffix(".0")} ${it.unit}" }
}
