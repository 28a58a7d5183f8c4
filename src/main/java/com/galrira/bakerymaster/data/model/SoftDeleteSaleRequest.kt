/*
 * Gson writes this request body with the keys sale_id and reason; reason has a
 * cashier-cancellation default.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class SoftDeleteSaleRequest(
    @SerializedName("sale_id") val saleId: Int,
    @SerializedName("reason") val reason: String = "Cancelled by cashier"
)
