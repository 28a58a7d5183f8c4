// Part of the backend stand-in (see StubServer.kt): ledger endpoints (shop ledger, kitchen wastage, admin client dues).
package bakerystub

import com.google.gson.JsonObject

/**
 * One unit's ledger over [from]..[to]. Sales are the non-deleted bills; credits are cash or account inflows;
 * store expenses include staff advances; the godown bill is the shop's dispatched/completed supply orders;
 * closing = opening + sales + credits - expenses - godown bill.
 */
private fun StubServer.ledgerFigures(unitIds: Set<Int>, from: String, to: String, opening: Double): JsonObject {
    fun inRange(d: String) = d in from..to
    val sales = state.sales.filter { it.shopId in unitIds && !it.deleted && inRange(it.saleDate) }
    val credits = state.credits.filter { it.shopId in unitIds && inRange(it.creditDate) }
    val expenses = state.expenses.filter { it.shopId in unitIds && inRange(it.expenseDate) }
    val orders = state.orders.filter { it.shopId in unitIds && it.status in setOf("dispatched", "completed") && inRange(it.orderDate) }
    val (prod, store) = expenses.partition { it.expenseType == "production" }
    val salesTotal = sales.sumOf { it.grandTotal }
    val cash = credits.filter { it.creditType == "cash" }.sumOf { it.amount }
    val account = credits.filter { it.creditType != "cash" }.sumOf { it.amount }
    val expTotal = expenses.sumOf { it.amount }
    val godown = orders.sumOf { it.totalAmount }
    val inflow = salesTotal + cash + account
    val net = inflow - expTotal - godown
    val figures = linkedMapOf(
        "opening_balance" to opening, "total_credit" to salesTotal, "cash_balance_added" to cash,
        "account_balance_added" to account, "total_credits_added" to cash + account, "total_credit_inflow" to inflow,
        "store_expenses" to store.sumOf { it.amount }, "production_expenses" to prod.sumOf { it.amount },
        "total_expenses" to expTotal, "total_debit" to expTotal, "total_debit_outflow" to expTotal + godown,
        "net_sale_variance" to salesTotal - godown, "net_balance" to net, "cash_balance" to opening + inflow - expTotal,
        "godown_bill" to godown, "closing_balance" to opening + net, "total_sales_balance" to opening + salesTotal,
        "final_total" to opening + net,
    )
    return JsonObject().apply {
        figures.forEach { (k, v) -> addProperty(k, v.money()) }
        addProperty("bills_count", sales.size)
        addProperty("store_expenses_count", store.size)
        addProperty("production_expenses_count", prod.size)
        addProperty("expenses_count", expenses.size)
        addProperty("godown_orders_count", orders.size)
        add("sales", sales.toJsonArray { saleJson(it) })
        add("credits", credits.toJsonArray { json(it).apply { addProperty("shop_name", account(it.shopId)?.name) } })
        add("expenses", expenses.toJsonArray { e -> json(e).apply {
            addProperty("shop_name", account(e.shopId)?.name)
            addProperty("staff_name", state.staff.firstOrNull { it.id == e.staffId }?.name)
        } })
        add("orders", orders.toJsonArray { orderJson(it) })
    }
}

private fun StubServer.openingOf(shopId: Int, date: String) =
    state.openingBalances.firstOrNull { it.shopId == shopId && it.balanceDate == date }?.amount ?: 0.0

/** Entries are added by a shop or a kitchen for itself; an admin only views (and may delete). */
private fun ownUnit(c: Call): Int {
    expect(c.me.role == "shop" || c.me.role == "production", "Only a shop or kitchen can add ledger entries")
    return c.me.id
}

fun StubServer.registerLedger() {
    route("shop/expenses.php") { c ->
        if (c.isPost) return@route ledgerWrite(c)
        val from = c.q("from_date") ?: c.q("start_date") ?: c.q("date") ?: todayStr()
        val to = c.q("to_date") ?: c.q("end_date") ?: c.q("date") ?: from
        expect(from <= to, "Start date must not be after end date")
        val admin = isAdmin(c.me)
        val shopId = if (admin) c.qInt("shop_id")?.takeIf { it > 0 } else c.me.id
        val data = if (shopId != null) {
            ledgerFigures(setOf(shopId), from, to, openingOf(shopId, from)).apply {
                add("staff_list", state.staff.filter { it.unitId == shopId }.toJsonArray { json(it) })
            }
        } else {
            // Every unit: shops' dues plus the kitchens' production expenses, and one summary per shop.
            val shopList = shops()
            ledgerFigures(state.accounts.filter { it.role != "admin" && it.role != "superadmin" }.map { it.id }.toSet(), from, to,
                shopList.sumOf { openingOf(it.id, from) }).apply {
                add("shop_breakdown", shopList.toJsonArray { s ->
                    ledgerFigures(setOf(s.id), from, to, openingOf(s.id, from)).apply {
                        listOf("sales", "credits", "expenses", "orders").forEach { remove(it) }
                        addProperty("shop_id", s.id)
                        addProperty("shop_name", s.name)
                    }
                })
            }
        }
        data.addProperty("shop_id", shopId ?: 0)
        data.addProperty("shop_name", account(shopId)?.name)
        data.addProperty("date", from)
        data.addProperty("from_date", from)
        data.addProperty("to_date", to)
        if (admin) data.add("shops", shops().toJsonArray { JsonObject().apply { addProperty("id", it.id); addProperty("name", it.name); addProperty("role", it.role) } })
        ok(data)
    }
}

private fun StubServer.ledgerWrite(c: Call): Reply = when (c.str("action")) {
    "add_expense" -> {
        val unit = ownUnit(c)
        val title = c.str("title")?.trim().orEmpty()
        val amount = c.dbl("amount") ?: 0.0
        expect(title.isNotEmpty(), "Title is required")
        expect(amount > 0, "Amount must be greater than zero")
        // A kitchen's entries are always its production (wastage) expenses.
        val type = if (c.me.role == "production") "production" else c.str("expense_type") ?: "store"
        val staffId = c.int("staff_id")
        if (type == "staff_advance") expect(state.staff.any { it.id == staffId && it.unitId == unit }, "Select a staff member of this shop")
        val e = Expense(nextId(), unit, staffId.takeIf { type == "staff_advance" }, type, title, c.str("category") ?: "misc",
            amount, c.str("notes").orEmpty(), c.str("expense_date") ?: todayStr(), nowStr())
        state.expenses += e
        ok(mapOf("expense_id" to e.id), "Expense added")
    }
    "add_credit" -> {
        val unit = ownUnit(c)
        val amount = c.dbl("amount") ?: 0.0
        expect(amount > 0, "Amount must be greater than zero")
        val cr = Credit(nextId(), unit, c.str("credit_type") ?: "cash", c.str("title")?.trim().orEmpty().ifEmpty { "Credit Inflow" },
            amount, c.str("notes").orEmpty(), c.str("credit_date") ?: todayStr(), nowStr())
        state.credits += cr
        ok(mapOf("credit_id" to cr.id), "Credit added")
    }
    "delete_expense" -> {
        val e = state.expenses.firstOrNull { it.id == c.int("expense_id") && (isAdmin(c.me) || it.shopId == c.me.id) }
        expect(e != null, "Expense not found")
        state.expenses.remove(e)
        ok(message = "Expense deleted")
    }
    "delete_credit" -> {
        val cr = state.credits.firstOrNull { it.id == c.int("credit_id") && (isAdmin(c.me) || it.shopId == c.me.id) }
        expect(cr != null, "Credit not found")
        state.credits.remove(cr)
        ok(message = "Credit deleted")
    }
    "set_opening_balance" -> {
        val unit = ownUnit(c)
        val date = c.str("balance_date") ?: todayStr()
        val amount = c.dbl("opening_balance") ?: 0.0
        state.openingBalances.removeAll { it.shopId == unit && it.balanceDate == date }
        state.openingBalances += OpeningBalance(unit, date, amount)
        ok(message = "Opening balance saved")
    }
    else -> fail("Unknown action")
}
