/*
 * Tests the admin's items and prices manager against the stub. It covers bulk actions on two
 * selected items, browsing by category and unit, single and full edits with refused input, and
 * deletion. It also covers adding a category, an item and a pasted list. Assertions read the item
 * and category objects held in `stub.state`, which change in place, next to what the list shows.
 * Dialog fields go through `inDialog`, so a label that also appears on the screen behind, such as
 * a category name, is not picked by mistake.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Admin's items and prices manager, opened from the dashboard's "Items & Prices" tile. */
class ItemsPriceManagerTest : AppTestBase() {
    private fun open() {
        launch("admin")
        waitForText("Items & Prices")
        clickText("Items & Prices")
        waitForText("Buns")
    }

    private fun select(name: String) {
        // Two scrollable nodes can be on screen, the chip row and the item list. The list is the
        // one containing a "Rate:" text, and the item is scrolled into composition before it is
        // toggled.
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Rate:"))).performScrollToNode(hasText(name))
        // An item's selection control is the toggleable node beside its name, so each name needs
        // exactly one such node.
        compose.onNode(isToggleable() and hasAnySibling(hasText(name))).performClick()
    }

    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun toast(text: String) = compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Polls until no node carries the text, with substring matching when asked.
     */
    private fun gone(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /** Selects Buns and White Bread, opens a bulk action, lets [fill] set it and applies it. */
    private fun bulk(action: String, fill: () -> Unit = {}) {
        // Every bulk action works on the same two items, Buns and White Bread.
        select("Buns")
        select("White Bread")
        waitForText("2 selected")
        // The action button may sit below the fold, so it is scrolled to before the click.
        compose.onNodeWithText(action).performScrollTo().performClick()
        fill()
        inDialog("Apply").performClick()
        // The selection count disappearing shows that the action was applied and the selection
        // cleared.
        gone("2 selected")
    }

    @Test
    fun bulkActionsOnTwoSelectedItemsChangeTheStubAndTheList() {
        val buns = stub.state.items.first { it.name == "Buns" }
        val bread = stub.state.items.first { it.name == "White Bread" }
        // Known starting prices make the adjustments easy to check.
        buns.defaultPrice = 20.0
        bread.defaultPrice = 30.0
        open()

        // The change defaults to a percentage: 20 + 10% = 22 and 30 + 10% = 33.
        bulk("Adjust Prices") { inDialog("Change By").performTextInput("10") }
        waitForText("₹22.00")
        waitForText("₹33.00")
        assertEquals(listOf(22.0, 33.0), listOf(buns.defaultPrice, bread.defaultPrice))

        bulk("Adjust Prices") {
            // Fixed switches to an amount in rupees: 22 − 2.5 = 19.50 and 33 − 2.5 = 30.50.
            inDialog("Fixed (₹)").performClick()
            inDialog("Change By").performTextInput("-2.5")
        }
        waitForText("₹30.50")
        assertEquals(listOf(19.5, 30.5), listOf(buns.defaultPrice, bread.defaultPrice))

        bulk("Set GST") { inDialog("GST %").performTextInput("12") }
        // Both items now show this label, so exactly two nodes carry it.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("12% GST").fetchSemanticsNodes().size == 2 }
        assertEquals(listOf(12.0, 12.0), listOf(buns.gstPercent, bread.gstPercent))

        bulk("Change Category") { inDialog("Cakes").performClick() }
        // Cakes already holds Black Forest Cake, so with the two moved items at least three cards
        // read Cakes. The category's id is 32.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Cakes  •", substring = true).fetchSemanticsNodes().size >= 3 }
        assertEquals(listOf(32, 32), listOf(buns.categoryId, bread.categoryId))

        // No unit chosen unassigns; then both go to the sweets kitchen.
        bulk("Production Unit")
        compose.waitUntil(20_000) { compose.onAllNodesWithText("No Unit", substring = true).fetchSemanticsNodes().size == 2 }
        // The elvis expression is null only when both ids are null.
        assertNull(buns.productionUnitId ?: bread.productionUnitId)
        bulk("Production Unit") { inDialog("Sweets Kitchen").performClick() }
        gone("No Unit", substring = true)
        // Sweets Kitchen's id is 12.
        assertEquals(listOf(12, 12), listOf(buns.productionUnitId, bread.productionUnitId))

        bulk("Delete Selected")
        gone("White Bread")
        // Six seeded items less the two deleted leave four.
        assertEquals(4, stub.state.items.size)
        compose.onNodeWithText("Buns").assertDoesNotExist()
    }

    @Test
    fun browsingSettingOnePriceAndFullEditRefuseBadInput() {
        val cake = stub.state.items.first { it.name == "Black Forest Cake" }
        open()
        clickText("Cakes")
        // The Cakes chip hides items of other categories, so Buns goes away.
        gone("Buns")
        // The sweets kitchen makes no cakes.
        compose.onNodeWithText("Sweets Kitchen").performScrollTo().performClick()
        waitForText("No items here yet")
        compose.onNodeWithText("All Units").performScrollTo().performClick()
        waitForText("Black Forest Cake")

        clickText("Set Price")
        // Replacement, unlike typing, clears what the field held.
        inDialog("New Price (₹)").performTextReplacement("abc")
        inDialog("Save").performClick()
        toast("Enter a valid price")
        // A refused price leaves the stored 600 unchanged.
        assertEquals(600.0, cake.defaultPrice, 0.0)
        inDialog("New Price (₹)").performTextReplacement("650")
        inDialog("Save").performClick()
        waitForText("₹650.00")
        assertEquals(650.0, cake.defaultPrice, 0.0)

        compose.onNodeWithContentDescription("Edit Full Item").performClick()
        // A name made only of a space counts as blank and is refused.
        inDialog("Item Name").performTextReplacement(" ")
        inDialog("Save").performClick()
        toast("Item name is required")
        assertEquals("Black Forest Cake", cake.name)
        inDialog("Item Name").performTextReplacement("Truffle Cake")
        // Chip rows scroll sideways, so the editor is scrolled to the field below each row first.
        inDialog("\uD83C\uDF77 Sweets").performScrollTo().performClick()
        // Scrolling to the field under the unit chips brings the Sweets Kitchen chip into view.
        inDialog("Unit").performScrollTo()
        inDialog("Sweets Kitchen").performClick()
        inDialog("Price (₹)").performScrollTo()
        inDialog("pcs").performClick()
        inDialog("Price (₹)").performTextReplacement("700")
        inDialog("GST %").performTextReplacement("12")
        inDialog("Min Stock").performTextReplacement("4")
        inDialog("Save").performClick()
        toast("Item updated")
        waitForText("Truffle Cake")
        assertEquals(listOf("Truffle Cake", "sweets", "pcs"), listOf(cake.name, cake.itemType, cake.unit))
        // Unit 12 is Sweets Kitchen. Price, GST and minimum stock are stored as typed.
        assertEquals(listOf(12, 700.0, 12.0, 4.0), listOf(cake.productionUnitId, cake.defaultPrice, cake.gstPercent, cake.minStockAlert))

        compose.onNodeWithContentDescription("Delete Item").performClick()
        inDialog("Delete").performClick()
        gone("Truffle Cake")
        // Deleting removes the item from the stub state, not only from the list.
        assertEquals(null, stub.state.items.firstOrNull { it.id == cake.id })
    }

    @Test
    fun addingCategoryItemAndPastedBulkItems() {
        open()
        clickText("+ Category")
        inDialog("Category Name").performTextInput("Breads")
        inDialog("Save").performClick()
        // Breads already exists, so the name is refused and the dialog stays open for another.
        toast("Category Breads already exists")
        inDialog("Category Name").performTextReplacement("Cookies")
        inDialog("Save").performClick()
        toast("Category added")
        waitForText("Cookies")
        val cookies = stub.state.categories.first { it.name == "Cookies" }

        // The new category starts empty.
        clickText("Cookies")
        waitForText("No items here yet")
        clickText("+ Item")
        inDialog("Item Name").performTextInput("Choco Cookie")
        // "1x" is not a number, so the item is refused.
        inDialog("Price (₹)").performTextInput("1x")
        inDialog("Save").performClick()
        toast("Enter a valid price")
        inDialog("Price (₹)").performTextReplacement("15")
        inDialog("Save").performClick()
        toast("Item added")
        waitForText("Choco Cookie")
        val cookie = stub.state.items.first { it.name == "Choco Cookie" }
        // The item lands in the category that was selected before the form opened.
        assertEquals(listOf(cookies.id, 15.0), listOf(cookie.categoryId, cookie.defaultPrice))

        clickText("Bulk Add")
        // Each line holds a name, a comma and a price. The lower-case "buns" matches the seeded
        // Buns (id 41) and updates its price, while Milk Rusk is new.
        inDialog("Pasted Items").performTextInput("Milk Rusk, 45\nbuns, 11")
        inDialog("Upload").performClick()
        toast("Added 1, updated 1, new categories 1")
        val rusk = stub.state.items.first { it.name == "Milk Rusk" }
        // A pasted line without a category goes into "General Bakery", created on the spot, which
        // is the one new category.
        assertEquals("General Bakery", stub.state.categories.first { it.id == rusk.categoryId }.name)
        assertEquals(listOf(45.0, 11.0), listOf(rusk.defaultPrice, stub.state.items.first { it.id == 41 }.defaultPrice))
        // The chip row is the scrollable node containing the "All" chip, and the new chip may sit
        // off to the side.
        val chips = compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("All")))
        compose.waitUntil(20_000) { runCatching { chips.performScrollToNode(hasText("General Bakery")) }.isSuccess }
        clickText("General Bakery")
        waitForText("Milk Rusk")
        // The compact cards select by a tap on the card.
        compose.onNodeWithContentDescription("Compact View").performClick()
        waitForText("Cost: ₹45.00")
        // In compact view, a tap on the card itself selects the item.
        clickText("Milk Rusk")
        waitForText("1 selected")
    }
}
