// Part of the backend stand-in (see StubServer.kt): shop endpoints (home, profile, counter stock) and the
// admin's branch stock matrix, which reads the same per-shop stock.
package bakerystub

import com.google.gson.JsonObject

fun StubServer.registerShop() {
    // ShopHomeData: today's figures of the signed-in shop; deleted bills count nowhere.
    route("shop/home.php") { c ->
        val shop = c.me
        expect(shop.role == "shop", "Only a shop has a branch home")
        val today = todayStr()
        val sales = state.sales.filter { it.shopId == shop.id && !it.deleted }
        val todaySales = sales.filter { it.saleDate == today }
        val orders = state.orders.filter { it.shopId == shop.id }
        val kitchen = account(shop.mappedProductionId)
        ok(JsonObject().apply {
            addProperty("date", today)
            addProperty("shop_name", shop.name)
            addProperty("shop_phone", shop.phone)
            addProperty("shop_address", shop.address)
            addProperty("mapped_kitchen_name", kitchen?.name ?: "")
            addProperty("mapped_kitchen_phone", kitchen?.phone)
            addProperty("today_sales", todaySales.sumOf { it.grandTotal }.money())
            addProperty("today_bills_count", todaySales.size)
            addProperty("total_in_stock_items", stockOf(shop.id).values.sum())
            addProperty("today_kitchen_orders_count", orders.count { it.orderDate == today })
            // Pending from the shop's side: not yet dispatched by the kitchen.
            addProperty("pending_orders_count", orders.count { it.status == "pending" || it.status == "preparing" })
            add("recent_sales", sales.sortedByDescending { it.createdAt }.take(5).toJsonArray { saleJson(it) })
            add("recent_orders", orders.sortedByDescending { it.createdAt }.take(5).toJsonArray { orderJson(it) })
        })
    }

    // ShopProfileData on GET; UpdateProfileRequest on POST (a blank new_password keeps the old one).
    route("shop/profile.php") { c ->
        val shop = c.me
        if (c.isPost) {
            val name = c.str("name")?.trim().orEmpty()
            expect(name.isNotEmpty(), "Shop name is required")
            shop.name = name
            shop.phone = c.str("phone")?.trim()
            shop.address = c.str("address")?.trim()
            c.str("new_password")?.takeIf { it.isNotBlank() }?.let { shop.password = it }
            return@route ok(userJson(shop), "Profile updated")
        }
        val kitchen = account(shop.mappedProductionId)
        ok(JsonObject().apply {
            addProperty("id", shop.id)
            addProperty("business_id", state.business.id)
            addProperty("username", shop.username)
            addProperty("name", shop.name)
            addProperty("phone", shop.phone)
            addProperty("address", shop.address)
            addProperty("role", shop.role)
            addProperty("status", shop.status)
            addProperty("mapped_production_id", shop.mappedProductionId ?: 0)
            addProperty("mapped_kitchen_name", kitchen?.name)
            addProperty("mapped_kitchen_phone", kitchen?.phone)
        })
    }

    // ShopInventoryResponse: every item with this shop's counter stock; low = at or under min_stock_alert.
    route("shop/inventory.php") { c ->
        val stock = stockOf(c.me.id)
        val rows = state.items.sortedBy { it.sortOrder }.map { i ->
            val qty = stock[i.id] ?: 0.0
            Triple(i, qty, qty <= i.minStockAlert)
        }
        ok(JsonObject().apply {
            addProperty("total_items_count", rows.size)
            addProperty("total_stock_count", rows.sumOf { it.second })
            addProperty("low_stock_count", rows.count { it.third })
            add("items", rows.toJsonArray { (i, qty, low) ->
                JsonObject().apply {
                    addProperty("id", i.id)
                    addProperty("name", i.name)
                    addProperty("category_name", state.categories.firstOrNull { it.id == i.categoryId }?.name)
                    addProperty("unit", i.unit)
                    addProperty("default_price", i.defaultPrice)
                    addProperty("min_stock_alert", i.minStockAlert)
                    addProperty("current_stock", qty)
                    addProperty("is_low", low)
                }
            })
        })
    }

    // StockMatrixResponse: a row per item, a ShopStockItem cell per shop.
    route("admin/stock_matrix.php") { c ->
        expect(isAdmin(c.me), "Only admins can view the stock matrix")
        val shops = shops()
        ok(JsonObject().apply {
            addProperty("shops_count", shops.size)
            addProperty("items_count", state.items.size)
            add("matrix", state.items.sortedBy { it.sortOrder }.toJsonArray { i ->
                JsonObject().apply {
                    addProperty("item_id", i.id)
                    addProperty("item_name", i.name)
                    addProperty("unit", i.unit)
                    add("shops", shops.toJsonArray { s ->
                        val qty = stockOf(s.id)[i.id] ?: 0.0
                        JsonObject().apply {
                            addProperty("shop_id", s.id)
                            addProperty("shop_name", s.name)
                            addProperty("stock", qty)
                            addProperty("is_low", qty <= i.minStockAlert)
                        }
                    })
                }
            })
        })
    }
}
