// Part of the backend stand-in (see StubServer.kt): kitchen endpoints (incoming supply orders, dispatch, raw materials).
package bakerystub

import com.google.gson.JsonObject

/** The kitchen whose data a call sees: a kitchen its own, an admin the one asked for (null = every kitchen). */
private fun StubServer.kitchenOf(c: Call, asked: Int?): Int? = when {
    c.me.role == "production" -> c.me.id
    isAdmin(c.me) -> asked
    else -> throw ApiError(message = "Only kitchens and admins can do this")
}

/** Next status the kitchen (or an admin) may set from each status. */
private val nextStatus = mapOf("pending" to "preparing", "preparing" to "dispatched", "dispatched" to "completed")

fun StubServer.registerKitchen() {
    route("production/get_orders.php") { c ->
        val kitchenId = kitchenOf(c, c.qInt("kitchen_id"))
        val date = c.q("date")
        val start = c.q("start_date")
        val end = c.q("end_date")
        val month = c.q("month")
        val inRange = state.orders.filter { o ->
            (kitchenId == null || o.productionId == kitchenId) &&
                (date == null || o.orderDate == date) &&
                (start == null || o.orderDate >= start) && (end == null || o.orderDate <= end) &&
                (month == null || o.orderDate.startsWith(month))
        }
        val status = c.q("status") ?: "all"
        val shown = inRange.filter { status == "all" || it.status == status }.sortedByDescending { it.id }
        val counts = listOf("pending", "preparing", "dispatched", "completed", "cancelled")
            .associateWith { s -> inRange.count { it.status == s } } + ("all" to inRange.size)
        val label = when {
            date != null -> date
            month != null -> month
            start != null || end != null -> "${start ?: "…"} to ${end ?: "…"}"
            else -> "All dates"
        }
        ok(JsonObject().apply {
            addProperty("date", date ?: todayStr())
            addProperty("date_label", label)
            addProperty("kitchen_id", kitchenId ?: 0)
            addProperty("kitchen_name", kitchenId?.let { account(it)?.name } ?: "All Kitchens")
            addProperty("total_count", shown.size)
            add("counts", gson.toJsonTree(counts))
            add("orders", shown.toJsonArray { orderJson(it) })
        })
    }

    route("production/update_status.php") { c ->
        val kitchenId = kitchenOf(c, null)
        val o = state.orders.firstOrNull { it.id == c.int("order_id") && (kitchenId == null || it.productionId == kitchenId) }
        expect(o != null, "Order not found")
        o!!
        val status = c.str("status") ?: ""
        expect(nextStatus[o.status] == status, "Order ${o.orderNumber} is ${o.status}: it can't be set to $status")
        // Leaving "pending", each line starts at its ordered quantity; a dispatch then stores the kitchen's figures.
        if (o.status == "pending") o.items.forEach { it.fulfilledQuantity = it.quantity }
        if (status == "dispatched") {
            val adjusted = c.body.getAsJsonArray("items")?.associate { it.asJsonObject.let { j -> j.get("id").asInt to j } } ?: emptyMap()
            for (l in o.items) {
                val j = adjusted[l.id]
                val qty = j?.get("fulfilled_quantity")?.takeIf { !it.isJsonNull }?.asDouble ?: l.quantity
                expect(qty >= 0, "Fulfilled quantity of ${l.itemName} can't be negative")
                l.fulfilledQuantity = qty
                l.productionNotes = j?.get("production_notes")?.takeIf { !it.isJsonNull }?.asString ?: l.productionNotes
                l.varianceQuantity = qty - l.quantity
                // The shop's counter stock grows by what was actually sent, once, at dispatch.
                stockOf(o.shopId).merge(l.itemId, qty, Double::plus)
            }
            // The bill is what was sent, priced as order creation prices it.
            o.totalAmount = o.items.sumOf { it.fulfilledQuantity!! * it.unitPrice }.money()
            o.dispatchedBy = c.me.id
            notify(o.shopId, "Order Dispatched", "${o.orderNumber} dispatched by ${account(o.productionId)?.name}", "order_dispatched", o.id)
        }
        o.status = status
        ok(mapOf("order_id" to o.id, "status" to status), "Order ${o.orderNumber} marked $status")
    }

    route("production/raw_materials.php") { c ->
        val kitchenId = kitchenOf(c, c.qInt("kitchen_id"))
        if (!c.isPost) {
            expect(kitchenId != null, "Choose a kitchen")
            val list = state.rawMaterials.filter { it.kitchenId == kitchenId }.sortedBy { it.name.lowercase() }
            val low = list.filter { it.currentStock <= it.minimumAlertStock }
            return@route ok(JsonObject().apply {
                addProperty("kitchen_id", kitchenId)
                addProperty("total_items", list.size)
                addProperty("low_stock_count", low.size)
                add("materials", list.toJsonArray { m -> json(m).apply { addProperty("is_low_stock", m in low) } })
            })
        }
        expect(c.me.role == "production", "Only a kitchen can change its raw materials")
        when (c.str("action")) {
            "add_material" -> {
                val name = c.str("name")?.trim().orEmpty()
                val stock = c.dbl("initial_stock") ?: 0.0
                expect(name.isNotEmpty(), "Material name is required")
                expect(stock >= 0, "Stock can't be negative")
                expect(state.rawMaterials.none { it.kitchenId == kitchenId && it.name.equals(name, true) }, "$name already exists")
                val m = RawMaterial(nextId(), kitchenId!!, name, c.str("category") ?: "ingredients", c.str("unit") ?: "kg",
                    stock, c.dbl("minimum_alert_stock") ?: 5.0, nowStr())
                state.rawMaterials += m
                ok(mapOf("id" to m.id), "$name added")
            }
            "update_stock" -> {
                val m = state.rawMaterials.firstOrNull { it.id == c.int("material_id") && it.kitchenId == kitchenId }
                expect(m != null, "Material not found")
                val set = c.dbl("set_stock")
                val change = c.dbl("quantity_change")
                expect(set != null || change != null, "Give a stock figure or a quantity change")
                val newStock = set ?: (m!!.currentStock + change!!)
                expect(newStock >= 0, "Stock of ${m!!.name} can't go below zero")
                m.currentStock = newStock
                m.updatedAt = nowStr()
                ok(mapOf("current_stock" to newStock), "${m.name} stock is now $newStock ${m.unit}")
            }
            else -> fail("Unknown action")
        }
    }
}
