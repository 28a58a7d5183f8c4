// Part of the backend stand-in (see StubServer.kt): POS checkout, the retail sales report
// and the deleted-bills bin (shop/get_items.php is in OrdersRoutes.kt).
package bakerystub

import com.google.gson.JsonObject

fun StubServer.registerSales() {
    // Prices and GST come from the stub's items, GST on each line total; the discount is an amount off the bill.
    route("shop/pos_checkout.php") { c ->
        val lines = c.body.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()
        expect(lines.isNotEmpty(), "Cart is empty")
        val sale = Sale(nextId(), c.me.id, "", todayStr(), nowStr(), c.str("customer_name")?.ifBlank { null },
            c.str("customer_phone")?.ifBlank { null }, c.str("payment_method") ?: "cash")
        lines.forEach { l ->
            val item = item(l.get("item_id").asInt)
            val qty = l.get("quantity").asDouble
            expect(qty > 0, "Quantity of ${item.name} must be positive")
            sale.items += SaleLine(nextId(), item.id, item.name, item.unit, qty, item.defaultPrice, item.gstPercent, (qty * item.defaultPrice).money())
        }
        sale.subtotal = sale.items.sumOf { it.totalPrice }.money()
        sale.taxAmount = sale.items.sumOf { it.totalPrice * it.gstPercent / 100 }.money()
        sale.discountAmount = (c.dbl("discount") ?: 0.0).money()
        expect(sale.discountAmount >= 0 && sale.discountAmount <= sale.subtotal + sale.taxAmount, "Discount exceeds the bill total")
        sale.grandTotal = (sale.subtotal + sale.taxAmount - sale.discountAmount).money()
        sale.billNumber = "BILL-${++state.billSeq}"
        val stock = stockOf(c.me.id)
        sale.items.forEach { stock[it.itemId] = ((stock[it.itemId] ?: 0.0) - it.quantity).money() }
        state.sales += sale
        ok(JsonObject().apply {
            addProperty("sale_id", sale.id)
            addProperty("bill_number", sale.billNumber)
            addProperty("subtotal", sale.subtotal)
            addProperty("tax_amount", sale.taxAmount)
            addProperty("discount_amount", sale.discountAmount)
            addProperty("grand_total", sale.grandTotal)
            add("sale", saleJson(sale))
        }, "Bill ${sale.billNumber} saved")
    }

    // AdminRetailSalesResponse: a day (today by default), a range or a month; a shop only ever sees its own bills.
    route("admin/retail_sales.php") { c ->
        val shopId = if (isAdmin(c.me)) c.qInt("shop_id") else c.me.id
        val date = c.q("date"); val start = c.q("start_date"); val end = c.q("end_date"); val month = c.q("month")
        val (label, match) = when {
            start != null && end != null -> "$start to $end" to { d: String -> d in start..end }
            month != null -> "Month $month" to { d: String -> d.startsWith(month) }
            else -> (date ?: todayStr()).let { d -> (if (d == todayStr()) "Today" else d) to { s: String -> s == d } }
        }
        val sales = state.sales.filter { !it.deleted && (shopId == null || it.shopId == shopId) && match(it.saleDate) }
            .sortedByDescending { it.createdAt }
        ok(JsonObject().apply {
            addProperty("date", date ?: end ?: todayStr())
            addProperty("filter_label", label)
            addProperty("total_revenue", sales.sumOf { it.grandTotal }.money())
            addProperty("total_bills", sales.size)
            add("sales", sales.toJsonArray { saleJson(it) })
        })
    }

    // Soft delete: the bill keeps who, when and why, and leaves every report until restored or purged.
    route("shop/delete_sale.php") { c ->
        val sale = state.sales.firstOrNull { it.id == c.int("sale_id") && !it.deleted }
        expect(sale != null && (isAdmin(c.me) || sale.shopId == c.me.id), "Bill not found")
        sale!!.apply { deleted = true; deletedAt = nowStr(); deletedBy = c.me.id; deleteReason = c.str("reason") }
        ok(null, "Bill ${sale.billNumber} cancelled")
    }

    // DeletedBillsResponse (newest deletion first); POST action "restore" or "purge" with sale_id.
    route("admin/deleted_bills.php") { c ->
        expect(isAdmin(c.me), "Only admins can manage deleted bills")
        if (!c.isPost) {
            val bills = state.sales.filter { it.deleted }.sortedByDescending { it.deletedAt }
            return@route ok(JsonObject().apply {
                addProperty("total", bills.size)
                add("deleted_bills", bills.toJsonArray { saleJson(it) })
            })
        }
        val sale = state.sales.firstOrNull { it.id == c.int("sale_id") && it.deleted }
        expect(sale != null, "Deleted bill not found")
        when (c.str("action")) {
            "restore" -> sale!!.apply { deleted = false; deletedAt = null; deletedBy = null; deleteReason = null }
            "purge" -> state.sales.remove(sale)
            else -> throw ApiError(message = "Unknown action ${c.str("action")}")
        }
        ok(null, if (c.str("action") == "restore") "Bill ${sale!!.billNumber} restored" else "Bill ${sale!!.billNumber} purged")
    }
}
