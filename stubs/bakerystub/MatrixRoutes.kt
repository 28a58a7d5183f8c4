// Part of the backend stand-in (see StubServer.kt): the consolidated baking matrix of a kitchen.
package bakerystub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun StubServer.registerMatrix() {
    // BakingMatrixResponse: what a kitchen bakes on a day, split per shop, over that day's orders.
    route("admin/baking_matrix.php") { c ->
        val me = c.me
        expect(isAdmin(me) || me.role == "production", "Only kitchens and admins can view the baking matrix")
        // A kitchen sees its own matrix; admins name one or get the first kitchen.
        val kitchen = if (me.role == "production") me
            else (account(c.qInt("kitchen_id")) ?: kitchens().firstOrNull() ?: throw ApiError(message = "No kitchen found"))
        expect(kitchen.role == "production", "Unknown kitchen")
        val date = c.q("date") ?: todayStr()
        val view = c.q("view") ?: "all"
        val dayOrders = state.orders.filter { it.productionId == kitchen.id && it.orderDate == date }
        val (cancelled, active) = dayOrders.partition { it.status == "cancelled" }

        // item id -> shop id -> quantity over the active orders
        val perItem = linkedMapOf<Int, MutableMap<Int, Double>>()
        active.forEach { o -> o.items.forEach { l ->
            val byShop = perItem.getOrPut(l.itemId) { linkedMapOf() }
            byShop[o.shopId] = (byShop[o.shopId] ?: 0.0) + l.quantity
        } }
        val products = state.items.filter { it.productionUnitId == kitchen.id }
        val rowItems = (if (view == "all") products.map { it.id } + perItem.keys else perItem.keys.toList()).distinct()
            .map { id -> state.items.firstOrNull { it.id == id } }.filterNotNull()
            .sortedWith(compareBy({ it.sortOrder }, { it.name }))
        val shopHeaders = shops().filter { s ->
            s.mappedProductionId == kitchen.id || s.mappedSweetProductionId == kitchen.id || active.any { it.shopId == s.id }
        }
        val matrix = JsonArray()
        rowItems.forEach { i ->
            val byShop = perItem[i.id].orEmpty()
            matrix.add(JsonObject().apply {
                addProperty("item_id", i.id)
                addProperty("item_name", i.name)
                addProperty("category_name", state.categories.firstOrNull { it.id == i.categoryId }?.name)
                addProperty("unit", i.unit)
                addProperty("total_required", byShop.values.sum().money())
                addProperty("shop_count", byShop.count { it.value > 0 })
                addProperty("sort_order", i.sortOrder)
                add("shop_breakdown", byShop.entries.toList().toJsonArray { (shopId, q) -> JsonObject().apply {
                    addProperty("shop_id", shopId)
                    addProperty("shop_name", account(shopId)?.name)
                    addProperty("quantity", q.money())
                } })
            })
        }
        ok(JsonObject().apply {
            addProperty("date", date)
            addProperty("view", view)
            addProperty("kitchen_id", kitchen.id)
            addProperty("kitchen_name", kitchen.name)
            addProperty("kitchen_type", kitchen.productionType)
            addProperty("total_orders", active.size)
            addProperty("total_items", active.sumOf { it.items.size })
            addProperty("active_ordered_count", perItem.size)
            addProperty("all_products_count", products.size)
            add("shops", shopHeaders.toJsonArray { s -> JsonObject().apply { addProperty("id", s.id); addProperty("name", s.name) } })
            add("matrix", matrix)
            add("cancelled_orders", cancelled.toJsonArray { orderJson(it) })
        })
    }
}
