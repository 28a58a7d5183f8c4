// Part of the backend stand-in (see StubServer.kt): admin endpoints - the dashboard and urgent cancellations.
package bakerystub

fun StubServer.registerAdmin() {
    // Figures from the bills (deleted ones left out), orders, units and counter stock.
    route("admin/dashboard.php") { c ->
        expect(isAdmin(c.me), "Admins only")
        val today = todayStr()
        val sales = state.sales.filter { !it.deleted }
        val todays = sales.filter { it.saleDate == today }
        ok(mapOf(
            "date" to today,
            "today_revenue" to todays.sumOf { it.grandTotal }.money(),
            "today_bills_count" to todays.size,
            "month_revenue" to sales.filter { it.saleDate.startsWith(today.take(7)) }.sumOf { it.grandTotal }.money(),
            "today_orders_count" to state.orders.count { it.orderDate == today },
            "pending_orders" to state.orders.count { it.status == "pending" },
            "total_branches_count" to shops().size,
            "total_kitchens_count" to kitchens().size,
            "total_items_count" to state.items.size,
            "branches" to shops().map { s ->
                val mine = todays.filter { it.shopId == s.id }
                mapOf("shop_id" to s.id, "name" to s.name, "phone" to s.phone,
                    "today_sales" to mine.sumOf { it.grandTotal }.money(), "today_bills" to mine.size)
            },
            "low_stock_alerts" to shops().flatMap { s ->
                state.items.mapNotNull { i ->
                    val q = state.stock[s.id]?.get(i.id) ?: 0.0
                    if (q > i.minStockAlert) null
                    else mapOf("shop_id" to s.id, "shop_name" to s.name, "item_name" to i.name, "unit" to i.unit,
                        "current_stock" to q, "min_stock_alert" to i.minStockAlert)
                }
            },
        ))
    }

    // GET: orders a shop asked to cancel while in production; POST: decision "approve" or "reject".
    route("admin/manage_cancellation.php") { c ->
        expect(isAdmin(c.me), "Admins only")
        if (!c.isPost) {
            val list = state.orders.filter { it.cancelRequestedAt != null && it.status != "cancelled" }.sortedBy { it.cancelRequestedAt }
            return@route ok(mapOf("urgent_cancellations" to list.map { orderJson(it) }, "count" to list.size))
        }
        val o = state.orders.firstOrNull { it.id == c.int("order_id") } ?: return@route fail("Order not found")
        expect(o.cancelRequestedAt != null && o.status != "cancelled", "${o.orderNumber} has no open cancellation request")
        when (c.str("decision")) {
            "approve" -> {
                o.status = "cancelled"
                o.cancelledAt = nowStr()
                ok(null, "${o.orderNumber} cancelled")
            }
            "reject" -> {
                o.cancelReason = null
                o.cancelRequestedAt = null
                ok(null, "Cancellation of ${o.orderNumber} rejected")
            }
            else -> fail("Unknown decision")
        }
    }
}
