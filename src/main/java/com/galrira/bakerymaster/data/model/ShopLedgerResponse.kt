/*
 * Holds one shop ledger reply as Gson reads it, with each snake_case JSON key mapped to a property
 * by @SerializedName. It carries the balances, the credit and expense totals with their counts,
 * and lists of credits, expenses, sales, production and other orders, shops, a per-shop breakdown
 * and staff. The class computes nothing itself, so each total such as closingBalance or finalTotal
 * is used exactly as received, and no relation between the figures is checked here.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson can
 * use. A key missing from the JSON then keeps its default: 0 or 0.0 for numbers, null for the
 * nullable names and dates, an empty list for collections, and the declared default for date.
 */
data class ShopLedgerResponse(
    @SerializedName("shop_id") val shopId: Int = 0,
    @SerializedName("shop_name") val shopName: String? = null,
    @SerializedName("date") val date: String = "",
    @SerializedName("from_date") val fromDate: String? = null,
    @SerializedName("to_date") val toDate: String? = null,
    @SerializedName("opening_balance") val openingBalance: Double = 0.0,
    @SerializedName("total_credit") val totalCredit: Double = 0.0,
    @SerializedName("bills_count") val billsCount: Int = 0,
    @SerializedName("cash_balance_added") val cashBalanceAdded: Double = 0.0,
    @SerializedName("account_balance_added") val accountBalanceAdded: Double = 0.0,
    @SerializedName("total_credits_added") val totalCreditsAdded: Double = 0.0,
    @SerializedName("total_credit_inflow") val totalCreditInflow: Double = 0.0,
    @SerializedName("store_expenses") val storeExpenses: Double = 0.0,
    @SerializedName("store_expenses_count") val storeExpensesCount: Int = 0,
    @SerializedName("production_expenses") val productionExpenses: Double = 0.0,
    @SerializedName("production_expenses_count") val productionExpensesCount: Int = 0,
    @SerializedName("total_expenses") val totalExpenses: Double = 0.0,
    @SerializedName("total_debit") val totalDebit: Double = 0.0,
    @SerializedName("total_debit_outflow") val totalDebitOutflow: Double = 0.0,
    @SerializedName("expenses_count") val expensesCount: Int = 0,
    @SerializedName("net_sale_variance") val netSaleVariance: Double = 0.0,
    @SerializedName("net_balance") val netBalance: Double = 0.0,
    @SerializedName("cash_balance") val cashBalance: Double = 0.0,
    @SerializedName("godown_bill") val godownBill: Double = 0.0,
    @SerializedName("godown_orders_count") val godownOrdersCount: Int = 0,
    @SerializedName("closing_balance") val closingBalance: Double = 0.0,
    @SerializedName("total_sales_balance") val totalSalesBalance: Double = 0.0,
    @SerializedName("final_total") val finalTotal: Double = 0.0,
    @SerializedName("credits") val credits: List<ShopCredit> = emptyList(),
    @SerializedName("expenses") val expenses: List<ShopExpense> = emptyList(),
    @SerializedName("sales") val sales: List<RecentCustomerSale> = emptyList(),
    @SerializedName("production_orders") val productionOrders: List<KitchenOrder> = emptyList(),
    @SerializedName("orders") val orders: List<KitchenOrder> = emptyList(),
    @SerializedName("shops") val shops: List<ShopBranchItem> = emptyList(),
    @SerializedName("shop_breakdown") val shopBreakdown: List<ShopLedgerShopSummary> = emptyList(),
    @SerializedName("staff_list") val staffList: List<StaffMember> = emptyList()
)
