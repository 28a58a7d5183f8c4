/*
 * Body for placing a B2B order, built from cart payload items.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null fields are left out, so no production_unit_id key is sent
 * unless a unit is given.
 */
data class CreateB2bOrderRequest(
    @SerializedName("items") val items: List<CartPayloadItem>,
    @SerializedName("order_type") val orderType: String = "bakery",
    @SerializedName("production_unit_id") val productionUnitId: Int? = null,
    @SerializedName("notes") val notes: String = ""
)
