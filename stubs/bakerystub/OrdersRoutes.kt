// Part of the backend stand-in (see StubServer.kt): a shop's supply orders to its kitchens - placing them,
// listing them by status, cancelling or asking to cancel them, and deleting finished ones.
package bakerystub

import com.google.gson.JsonObject

fun StubServer.registerOrders() {
    // The shop's catalogue (ShopCatalogResponse), for POS and for ordering from one of its kitchens.
    route("shop/get_items.php") { c ->
        val shop = if (c.me.role == "shop") c.me else account(c.qInt("shop_id")) ?: throw ApiError(message = "Shop not found")
        val unitId = c.qInt("production_unit_id")
        val tagged = listOfNotNull(account(shop.mappedProductionId), account(shop.mappedSweetProductionId))
        val items = state.items.filter { unitId == null || it.productionUnitId == unitId }.sortedBy { it.sortOrder }
        ok(JsonObject().apply {
            addProperty("shop_id", shop.id)
            addProperty("type", account(unitId)?.productionType)
            addProperty("production_unit_id", unitId)
            add("tagged_production_units", tagged.toJsonArray { k ->
                JsonObject().apply { addProperty("id", k.id); addProperty("name", k.name); addProperty("production_type", k.productionType) }
            })
            add("categories", state.categories.filter { cat -> items.any { it.categoryId == cat.id } }.toJsonArray { cat ->
                json(cat).apply { add("items", items.filter { it.categoryId == cat.id }.toJsonArray { itemJson(it, shop.id) }) }
            })
        })
    }

    route("shop/create_b2b_order.php") { c ->
        val shop = c.me
        expect(shop.role == "shop", "Only a shop can place supply orders")
        val lines = c.body.getAsJsonArray("items")?.map { it.asJsonObject }
            ?.map { it.get("item_id").asInt to it.get("quantity").asDouble }?.filter { it.second > 0 }.orEmpty()
        expect(lines.isNotEmpty(), "Add at least one item to the order")
        val orderType = c.str("order_type") ?: "bakery"
        val kitchenId = c.int("production_unit_id")
            ?: if (orderType == "sweets") shop.mappedSweetProductionId else shop.mappedProductionId
        val kitchen = account(kitchenId)?.takeIf { kitchenId in listOf(shop.mappedProductionId, shop.mappedSweetProductionId) }
            ?: throw ApiError(message = "This kitchen is not linked to your shop")
        val picked = lines.map { (itemId, q) -> item(itemId) to q }
        picked.forEach { (src, _) -> expect(src.productionUnitId == kitchen.id, "${src.name} is not made by ${kitchen.name}") }
        val order = Order(
            id = nextId(), orderNumber = "ORD-${++state.orderSeq}", shopId = shop.id, productionId = kitchen.id,
            orderType = orderType, orderDate = todayStr(), createdAt = nowStr(), notes = c.str("notes").orEmpty(), orderedBy = shop.id
        )
        picked.forEachIndexed { i, (src, q) ->
            order.items += OrderLine(nextId(), src.id, src.name, src.unit, src.defaultPrice, src.gstPercent, q, sortOrder = i + 1)
        }
        order.totalAmount = order.items.sumOf { it.quantity * it.unitPrice }.money()
        state.orders += order
        notify(kitchen.id, "New Supply Order", "${order.orderNumber} from ${shop.name}", "new_order", order.id)
        ok(mapOf(
            "order_id" to order.id, "order_number" to order.orderNumber, "total_amount" to order.totalAmount,
            "production_name" to kitchen.name, "production_phone" to kitchen.phone
        ), "Order ${order.orderNumber} sent to ${kitchen.name}")
    }

    // GET: the shop's orders by status ("all" for every one). POST: delete_order / bulk_delete_orders.
    route("shop/orders.php") { c ->
        val mine = state.orders.filter { it.shopId == c.me.id }
        if (!c.isPost) {
            val status = c.q("status") ?: "all"
            val list = mine.filter { status == "all" || it.status == status }.sortedByDescending { it.id }
            return@route ok(JsonObject().apply {
                addProperty("shop_id", c.me.id)
                // The app reads ordered_by as who placed the order ("shop" or "manager"): the account's role.
                add("orders", list.toJsonArray { o -> orderJson(o).apply { addProperty("ordered_by", account(o.orderedBy)?.role) } })
            })
        }
        val ids = when (c.str("action")) {
            "delete_order" -> listOfNotNull(c.int("order_id"))
            "bulk_delete_orders" -> c.ints("order_ids")
            else -> throw ApiError(message = "Unknown action")
        }
        expect(ids.isNotEmpty(), "No orders selected")
        val orders = ids.map { id -> mine.firstOrNull { it.id == id } ?: throw ApiError(message = "Order not found") }
        orders.forEach { expect(it.status == "cancelled" || it.status == "completed", "Order ${it.orderNumber} is ${it.status}: only cancelled or completed orders can be deleted") }
        state.orders.removeAll(orders)
        ok(mapOf("deleted" to orders.size), if (orders.size == 1) "Order ${orders[0].orderNumber} deleted" else "${orders.size} orders deleted")
    }

    // A pending order is cancelled at once; one in production gets a cancellation request for the admins.
    route("shop/cancel_order.php") { c ->
        val o = state.orders.firstOrNull { it.id == c.int("order_id") && it.shopId == c.me.id } ?: throw ApiError(message = "Order not found")
        val reason = c.str("reason")?.trim().orEmpty()
        when (o.status) {
            "pending" -> {
                o.status = "cancelled"
                o.cancelReason = reason.ifEmpty { null }
                o.cancelledAt = nowStr()
                ok(mapOf("status" to o.status), "Order ${o.orderNumber} cancelled")
            }
            "preparing" -> {
                expect(reason.isNotEmpty(), "Give a reason for cancelling an order in production")
                expect(o.cancelRequestedAt == null, "Cancellation of ${o.orderNumber} is already requested")
                o.cancelReason = reason
                o.cancelRequestedAt = nowStr()
                state.accounts.filter { isAdmin(it) }.forEach {
                    notify(it.id, "Cancellation Request", "${o.orderNumber} from ${c.me.name}: $reason", "cancel_request", o.id)
                }
                ok(mapOf("status" to o.status), "Cancellation requested for ${o.orderNumber}; the admin has been alerted")
            }
            else -> fail("Order ${o.orderNumber} is ${o.status} and can no longer be cancelled")
        }
    }
}
