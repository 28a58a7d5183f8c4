// Part of the backend stand-in (see StubServer.kt): items endpoints (the admin's catalogue, prices and bulk edits).
package bakerystub

import com.google.gson.JsonObject

fun StubServer.registerItems() {
    route("admin/items.php") { c ->
        expect(isAdmin(c.me), "Admins only")
        if (!c.isPost) return@route ok(catalogJson(c.qInt("production_unit_id")))
        val picked = state.items.filter { it.id in c.ints("item_ids") }
        val action = c.str("action")
        if (action.orEmpty().startsWith("bulk_")) expect(picked.isNotEmpty(), "No items selected")
        when (action) {
            "create_item" -> Item(id = nextId(), sortOrder = (state.items.maxOfOrNull { it.sortOrder } ?: 0) + 1)
                .also { fillItem(it, c); state.items += it }.let { ok(itemJson(it), "Item added") }
            "update_item" -> ok(itemJson(item(c.int("item_id") ?: 0).also { fillItem(it, c) }), "Item updated")
            "delete_item" -> { state.items.remove(item(c.int("item_id") ?: 0)); ok(null, "Item deleted") }
            "create_category" -> {
                val name = c.str("name")?.trim().orEmpty()
                expect(name.isNotEmpty(), "Category name is required")
                expect(state.categories.none { it.name.equals(name, true) }, "Category $name already exists")
                val cat = Category(nextId(), name, c.str("item_type") ?: "bakery")
                state.categories += cat
                ok(json(cat), "Category added")
            }
            "bulk_change_category" -> {
                val cid = c.int("category_id")
                expect(state.categories.any { it.id == cid }, "Category not found")
                picked.forEach { it.categoryId = cid!! }
                ok(null, "${picked.size} items moved")
            }
            "bulk_change_production" -> {
                // A null unit unassigns the items.
                val pid = c.int("production_unit_id")
                expect(pid == null || kitchens().any { it.id == pid }, "Production unit not found")
                picked.forEach { it.productionUnitId = pid }
                ok(null, if (pid == null) "${picked.size} items unassigned" else "${picked.size} items assigned")
            }
            "bulk_set_gst" -> {
                val gst = c.dbl("gst_percent") ?: 5.0
                expect(gst >= 0, "GST cannot be negative")
                picked.forEach { it.gstPercent = gst }
                ok(null, "GST set on ${picked.size} items")
            }
            "bulk_delete_items" -> { state.items.removeAll(picked); ok(null, "${picked.size} items deleted") }
            "bulk_adjust_prices" -> {
                val v = c.dbl("value") ?: 0.0
                val newPrice: (Item) -> Double = when (c.str("mode")) {
                    "percent" -> { i -> (i.defaultPrice * (1 + v / 100)).money() }
                    "fixed" -> { i -> (i.defaultPrice + v).money() }
                    else -> throw ApiError(message = "Unknown mode ${c.str("mode")}")
                }
                expect(picked.all { newPrice(it) >= 0 }, "A price would fall below zero")
                picked.forEach { it.defaultPrice = newPrice(it) }
                ok(null, "Prices adjusted on ${picked.size} items")
            }
            else -> fail("Unknown action $action")
        }
    }

    route("admin/update_price.php") { c ->
        expect(isAdmin(c.me), "Admins only")
        val price = c.dbl("default_price")
        expect(price != null && price >= 0, "Enter a valid price")
        val i = item(c.int("item_id") ?: 0)
        i.defaultPrice = price!!.money()
        ok(itemJson(i), "Price of ${i.name} set to ${i.defaultPrice}")
    }

    route("admin/bulk_upload.php") { c ->
        expect(isAdmin(c.me), "Admins only")
        // Pasted text: one "name, price" a line, into the default category.
        val fromText = c.str("raw_text").orEmpty().lines().filter { it.isNotBlank() }.map { line ->
            val name = line.substringBeforeLast(",", "").trim()
            val price = line.substringAfterLast(",").trim().toDoubleOrNull()
            expect(name.isNotEmpty() && price != null, "Bad line: $line")
            JsonObject().apply { addProperty("name", name); addProperty("default_price", price) }
        }
        val rows = (c.body.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()) + fromText
        expect(rows.isNotEmpty(), "Nothing to upload")
        val calls = rows.map { Call(c.method, c.query, it, c.user) }
        expect(calls.all { !it.str("name").isNullOrBlank() }, "Every item needs a name")
        var added = 0; var updated = 0; var created = 0
        for (r in calls) {
            val name = r.str("name")!!.trim()
            val existing = state.items.firstOrNull { it.name.equals(name, true) }
            // An existing item keeps its category unless the row names one; a new one defaults to General Bakery.
            val catName = r.str("category_name")?.trim()?.ifEmpty { null } ?: if (existing == null) "General Bakery" else null
            val cat = catName?.let { n -> state.categories.firstOrNull { it.name.equals(n, true) }
                ?: Category(nextId(), n, r.str("item_type") ?: "bakery").also { state.categories += it; created++ } }
            val i = existing ?: Item(id = nextId(), name = name, sortOrder = (state.items.maxOfOrNull { it.sortOrder } ?: 0) + 1,
                productionUnitId = r.int("production_unit_id") ?: c.int("production_unit_id")).also { state.items += it }
            if (existing == null) added++ else updated++
            cat?.let { i.categoryId = it.id; i.itemType = r.str("item_type") ?: it.itemType }
            r.str("unit")?.let { i.unit = it }
            r.dbl("default_price")?.let { i.defaultPrice = it.money() }
            r.dbl("gst_percent")?.let { i.gstPercent = it }
            r.dbl("min_stock_alert")?.let { i.minStockAlert = it }
        }
        ok(JsonObject().apply {
            addProperty("added_count", added)
            addProperty("updated_count", updated)
            addProperty("categories_created", created)
            addProperty("total_processed", calls.size)
        }, "Processed ${calls.size} items")
    }
}

/** ItemsCatalogResponse: categories with their items, the kitchens (UnitItem keys) and the items, for one kitchen or all. */
private fun StubServer.catalogJson(unitId: Int?): JsonObject {
    val items = state.items.filter { unitId == null || it.productionUnitId == unitId }.sortedBy { it.sortOrder }
    return JsonObject().apply {
        add("categories", state.categories.toJsonArray { cat ->
            json(cat).apply { add("items", items.filter { it.categoryId == cat.id }.toJsonArray { itemJson(it) }) }
        })
        add("production_units", kitchens().toJsonArray { json(it).apply { remove("password") } })
        add("items", items.toJsonArray { itemJson(it) })
    }
}

/** Sets an item from a create_item / update_item body (CreateItemRequest / UpdateItemRequest keys). */
private fun StubServer.fillItem(i: Item, c: Call) {
    val name = c.str("name")?.trim().orEmpty()
    val price = c.dbl("default_price")
    expect(name.isNotEmpty(), "Item name is required")
    expect(price != null && price >= 0, "Enter a valid price")
    expect(state.categories.any { it.id == c.int("category_id") }, "Category not found")
    val pid = c.int("production_unit_id")
    expect(pid == null || kitchens().any { it.id == pid }, "Production unit not found")
    i.name = name
    i.categoryId = c.int("category_id")!!
    i.itemType = c.str("item_type") ?: "bakery"
    i.productionUnitId = pid
    i.unit = c.str("unit") ?: "pcs"
    i.defaultPrice = price!!.money()
    i.gstPercent = c.dbl("gst_percent") ?: 5.0
    i.minStockAlert = c.dbl("min_stock_alert") ?: 5.0
}
