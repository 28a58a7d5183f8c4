/*
 * Wraps the list of orders returned together with one shop id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class ShopKitchenOrdersResponse(
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("orders") val orders: List<ShopKitchenOrderDetails> = emptyList()
)
