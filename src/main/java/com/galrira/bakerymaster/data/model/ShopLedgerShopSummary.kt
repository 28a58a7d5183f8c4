/*
 * Holds one shop's ledger totals as Gson reads them from JSON, with each @SerializedName tying a
 * snake_case key to a camelCase property. No arithmetic happens here. Every amount arrives already
 * computed, so any link between the totals is set by whatever produces the JSON.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only shopId and shopName lack defaults. The fifteen amounts default to 0.0 when built in Kotlin,
 * and equals, hashCode and copy cover all seventeen properties.
 */
data class ShopLedgerShopSummary(
    @SerializedName("shop_id")
    val shopId: Int,
    @SerializedName("shop_name")
    val shopName: String,
    @SerializedName("opening_balance")
    val openingBalance: Double = 0.0,
    @SerializedName("total_credit")
    val totalCredit: Double = 0.0,
    @SerializedName("cash_balance_added")
    val cashBalanceAdded: Double = 0.0,
    @SerializedName("account_balance_added")
    val accountBalanceAdded: Double = 0.0,
    @SerializedName("total_credit_inflow")
    val totalCreditInflow: Double = 0.0,
    @SerializedName("store_expenses")
    val storeExpenses: Double = 0.0,
    @SerializedName("production_expenses")
    val productionExpenses: Double = 0.0,
    @SerializedName("total_expenses")
    val totalExpenses: Double = 0.0,
    @SerializedName("total_debit")
    val totalDebit: Double = 0.0,
    @SerializedName("total_debit_outflow")
    val totalDebitOutflow: Double = 0.0,
    @SerializedName("net_sale_variance")
    val netSaleVariance: Double = 0.0,
    @SerializedName("cash_balance")
    val cashBalance: Double = 0.0,
    @SerializedName("godown_bill")
    val godownBill: Double = 0.0,
    @SerializedName("closing_balance")
    val closingBalance: Double = 0.0,
    @SerializedName("final_total")
    val finalTotal: Double = 0.0
)
