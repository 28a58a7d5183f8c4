/*
 * Body that sets an opening balance for a date, with an optional shop id and a fixed action key.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class SetOpeningBalanceRequest(
    @SerializedName("action") val action: String = "set_opening_balance",
    @SerializedName("shop_id") val shopId: Int? = null,
    @SerializedName("opening_balance") val openingBalance: Double,
    @SerializedName("balance_date") val balanceDate: String
)
