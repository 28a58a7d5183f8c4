package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Ответ матрицы выпечки для кухни на дату: магазины, позиции матрицы и отменённые заказы.
 */
data class BakingMatrixResponse(
    val date: String = "",
    /** Режим отображения, по умолчанию "all". */
    val view: String? = "all",
    @SerializedName("kitchen_id") val kitchenId: Int = 0,
    @SerializedName("kitchen_name") val kitchenName: String? = null,
    @SerializedName("kitchen_type") val kitchenType: String? = null,
    @SerializedName("total_orders") val totalOrders: Int = 0,
    @SerializedName("total_items") val totalItems: Int = 0,
    @SerializedName("active_ordered_count") val activeOrderedCount: Int = 0,
    @SerializedName("all_products_count") val allProductsCount: Int = 0,
    val shops: List<TaggedShopHeader> = emptyList(),
    val matrix: List<BakingMatrixItem> = emptyList(),
    /** Отменённые заказы. */
    @SerializedName("cancelled_orders") val cancelledOrders: List<CancelledOrderInfo> = emptyList(),
)
