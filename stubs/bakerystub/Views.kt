// Part of the backend stand-in (see StubServer.kt): the JSON shapes the app's models read, shared by the areas.
package bakerystub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun Double.money(): Double = Math.round(this * 100.0) / 100.0

fun StubServer.shops(): List<Account> = state.accounts.filter { it.role == "shop" }
fun StubServer.kitchens(): List<Account> = state.accounts.filter { it.role == "production" }
fun StubServer.isAdmin(acc: Account) = acc.role == "admin" || acc.role == "superadmin"
fun StubServer.item(id: Int): Item = state.items.firstOrNull { it.id == id } ?: throw ApiError(message = "Item $id not found")
fun StubServer.stockOf(shopId: Int): MutableMap<Int, Double> = state.stock.getOrPut(shopId) { mutableMapOf() }
fun <T> List<T>.toJsonArray(f: (T) -> Any): JsonArray = JsonArray().also { a -> forEach { a.add(f(it) as? com.google.gson.JsonElement ?: com.google.gson.JsonPrimitive(it.toString())) } }

/** UserData / LoginData keys. */
fun StubServer.userJson(acc: Account): JsonObject = JsonObject().apply {
    addProperty("id", acc.id)
    addProperty("business_id", state.business.id)
    addProperty("business_name", state.business.name)
    addProperty("username", acc.username)
    addProperty("name", acc.name)
    addProperty("role", acc.role)
    addProperty("production_type", acc.productionType)
    addProperty("phone", acc.phone)
    addProperty("address", acc.address)
    addProperty("mapped_production_id", acc.mappedProductionId)
    addProperty("mapped_sweet_production_id", acc.mappedSweetProductionId)
    addProperty("bakery_kitchen_name", account(acc.mappedProductionId)?.name)
    addProperty("sweet_kitchen_name", account(acc.mappedSweetProductionId)?.name)
}

/** BakeryItem keys; current_stock is the given shop's counter stock. */
fun StubServer.itemJson(i: Item, shopId: Int? = null): JsonObject = json(i).apply {
    addProperty("category_name", state.categories.firstOrNull { it.id == i.categoryId }?.name)
    addProperty("production_unit_name", account(i.productionUnitId)?.name)
    addProperty("current_stock", shopId?.let { stockOf(it)[i.id] } ?: 0.0)
}

/** RetailSale keys (and RecentCustomerSale / DeletedBill ones). */
fun StubServer.saleJson(s: Sale): JsonObject = json(s).apply {
    val shop = account(s.shopId)
    addProperty("shop_name", shop?.name)
    addProperty("shop_address", shop?.address)
    addProperty("shop_phone", shop?.phone)
    addProperty("deleted_by_name", account(s.deletedBy)?.name)
    addProperty("item_count", s.items.size)
    remove("deleted")
}

/** KitchenOrder keys plus ShopKitchenOrderDetails' (production_name, created_at, ordered/dispatched by). */
fun StubServer.orderJson(o: Order): JsonObject = json(o).apply {
    val shop = account(o.shopId)
    val kitchen = account(o.productionId)
    addProperty("shop_name", shop?.name)
    addProperty("shop_phone", shop?.phone)
    addProperty("shop_gstin", shop?.gstin)
    addProperty("shop_gst_enabled", shop?.gstEnabled)
    addProperty("production_unit_name", kitchen?.name)
    addProperty("production_name", kitchen?.name)
    addProperty("production_phone", kitchen?.phone)
    addProperty("production_gstin", kitchen?.gstin)
    addProperty("production_gst_enabled", kitchen?.gstEnabled)
    addProperty("ordered_by_name", account(o.orderedBy)?.name)
    addProperty("dispatched_by_name", account(o.dispatchedBy)?.name)
    addProperty("total_items", o.items.size)
    add("items", o.items.toJsonArray { l -> json(l).apply {
        addProperty("total_price", (l.quantity * l.unitPrice).money())
        addProperty("default_price", l.unitPrice)
    } })
}

/** Adds a notification for a user (the app polls for unread ones). */
fun StubServer.notify(userId: Int, title: String, message: String, type: String, orderId: Int? = null) {
    state.notifications += Notification(nextId(), state.business.id, userId, title, message, type, orderId, false, nowStr())
}
