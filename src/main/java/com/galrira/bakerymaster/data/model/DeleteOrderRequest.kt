/*
 * Request body that deletes one order; is_admin_view is sent as an integer flag, 0 unless the
 * caller sets it.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeleteOrderRequest(
    @SerializedName("action")
    val action: String = "delete_order",
    @SerializedName("order_id")
    val orderId: Int,
    @SerializedName("is_admin_view")
    val isAdminView: Int = 0
)
