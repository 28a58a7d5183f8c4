// Part of the backend stand-in (see StubServer.kt): units endpoints - the directory of logins and its writes.
package bakerystub

import com.google.gson.JsonObject

/** UnitItem keys; a shop's bakery and sweets kitchens become mapped_kitchen_id / tagged_kitchen_ids. */
fun StubServer.unitJson(a: Account): JsonObject = json(a).apply {
    remove("password")
    remove("mapped_production_id")
    remove("mapped_sweet_production_id")
    addProperty("mapped_kitchen_id", a.mappedProductionId ?: a.mappedSweetProductionId)
    add("tagged_kitchen_ids", gson.toJsonTree(listOfNotNull(a.mappedProductionId, a.mappedSweetProductionId)))
}

/** Puts the shop's chosen kitchens in its bakery and sweets slots, the mapped one first. */
private fun StubServer.mapKitchens(shop: Account, c: Call) {
    val chosen = (listOfNotNull(c.int("mapped_kitchen_id")) + c.ints("tagged_kitchen_ids")).distinct()
        .map { id -> kitchens().firstOrNull { it.id == id } ?: throw ApiError(message = "Kitchen $id not found") }
    shop.mappedProductionId = chosen.firstOrNull { it.productionType != "sweets" }?.id
    shop.mappedSweetProductionId = chosen.firstOrNull { it.productionType == "sweets" }?.id
}

fun StubServer.registerUnits() {
    route("admin/units.php") { c ->
        expect(isAdmin(c.me), "Admins only")
        if (!c.isPost) {
            return@route ok(mapOf(
                "total_units" to state.accounts.size,
                "shops_count" to shops().size,
                "kitchens_count" to kitchens().size,
                "shops" to shops().map { unitJson(it) },
                "production_units" to kitchens().map { unitJson(it) },
                "admins" to state.accounts.filter { isAdmin(it) }.map { unitJson(it) },
            ))
        }
        when (c.str("action")) {
            "create" -> {
                val username = c.str("username")?.trim().orEmpty()
                val name = c.str("name")?.trim().orEmpty()
                expect(username.isNotEmpty() && name.isNotEmpty(), "Username and name are required")
                expect(state.accounts.none { it.username == username }, "Username $username already exists")
                val password = c.str("password").orEmpty()
                expect(password.isNotBlank(), "Password is required")
                val role = c.str("role") ?: "shop"
                expect(role == "shop" || role == "production", "A unit is a shop or a production kitchen")
                val acc = Account(nextId(), username, password, name, role,
                    if (role == "production") c.str("production_type") ?: "bakery" else null,
                    c.str("phone"), c.str("address"), c.str("gstin"), c.int("gst_enabled") ?: 1)
                if (role == "shop") mapKitchens(acc, c)
                state.accounts += acc
                ok(mapOf("unit_id" to acc.id), "Unit $name created")
            }
            "update" -> {
                val acc = account(c.int("unit_id")) ?: return@route fail("Unit not found")
                val name = c.str("name")?.trim().orEmpty()
                expect(name.isNotEmpty(), "Name is required")
                if (acc.role == "shop" && (c.body.has("mapped_kitchen_id") || c.body.has("tagged_kitchen_ids"))) mapKitchens(acc, c)
                acc.name = name
                acc.phone = c.str("phone")
                acc.address = c.str("address")
                acc.gstin = c.str("gstin")
                c.int("gst_enabled")?.let { acc.gstEnabled = it }
                c.str("status")?.let { acc.status = it }
                if (acc.role == "production") c.str("production_type")?.let { acc.productionType = it }
                c.str("new_password")?.takeIf { it.isNotBlank() }?.let { acc.password = it }
                ok(null, "Unit ${acc.name} updated")
            }
            "delete" -> {
                val acc = account(c.int("unit_id")) ?: return@route fail("Unit not found")
                val orders = state.orders.count { it.shopId == acc.id || it.productionId == acc.id }
                val staff = state.staff.count { it.unitId == acc.id }
                expect(orders == 0, "Cannot delete ${acc.name}: it has $orders orders")
                expect(staff == 0, "Cannot delete ${acc.name}: it has $staff staff members")
                state.accounts.remove(acc)
                state.stock.remove(acc.id)
                state.tokens.values.removeAll { it == acc.id }
                // Shops that ordered from a deleted kitchen lose that mapping.
                shops().forEach { s ->
                    if (s.mappedProductionId == acc.id) s.mappedProductionId = null
                    if (s.mappedSweetProductionId == acc.id) s.mappedSweetProductionId = null
                }
                ok(null, "Unit ${acc.name} deleted")
            }
            else -> fail("Unknown action")
        }
    }
}
