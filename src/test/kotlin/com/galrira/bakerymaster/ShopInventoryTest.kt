/*
 * Tests the shop's Counter Inventory: the totals, each row's texts with the LOW flag, and that
 * Refresh shows stock changed in the stub while the screen is open. Stock is set through
 * stub.stockOf under the stub's lock. row reads an item's row as the list of texts in its merged
 * node.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import bakerystub.stockOf
import org.junit.Assert.assertEquals
import org.junit.Test

class ShopInventoryTest : AppTestBase() {
    /** The merged row of an item: name, details, stock and (when low) the LOW flag. */
    private fun row(name: String): List<String> {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        // Scrolls the list to the item, then returns the Text values of its merged node in order:
        // name, details, stock, and LOW when present.
        return compose.onNode(hasText(name)).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }
    }

    @Test
    fun inventoryShowsTheShopsStockLowFlagsAndTotals() {
        synchronized(stub) {
            // Buns at 5 with Min 5, Rusk at 14 with Min 5, and shop 22's item set to 0, which must
            // not change shop 21's figures.
            stub.stockOf(21)[41] = 5.0   // POS sold 45 buns: exactly at the minimum counts as low
            stub.stockOf(21)[44] = 14.0  // a dispatched order brought 10 packs of rusk: above the minimum again
            stub.stockOf(22)[46] = 0.0   // another shop's stock is not this shop's
        }
        launch("shop1")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Inventory"))
        clickText("Inventory")
        waitForText("Counter Inventory")
        waitForText("Total Stock")
        compose.onNode(hasText("Items")).assert(hasText("6"))
        compose.onNode(hasText("Total Stock")).assert(hasText("54"))
        // Two are low: Buns at 5 with Min 5 and Jalebi at 2 with Min 3. Rusk at 14 and the cake at
        // 3 with Min 2 are above.
        compose.onNode(hasText("Low Stock")).assert(hasText("2"))
        assertEquals(listOf("Buns", "Breads · ₹10.00/pcs · Min 5", "5 pcs", "LOW"), row("Buns"))
        assertEquals(listOf("Black Forest Cake", "Cakes · ₹600.00/kg · Min 2", "3 kg"), row("Black Forest Cake"))
        assertEquals(listOf("Rusk", "Breads · ₹50.00/pack · Min 5", "14 pack"), row("Rusk"))
        assertEquals(listOf("Jalebi", "Sweets · ₹300.00/kg · Min 3", "2 kg", "LOW"), row("Jalebi"))

        // More sales while the screen is open: Refresh shows the server's new figures.
        synchronized(stub) { stub.stockOf(21)[43] = 1.5 }
        compose.onNodeWithContentDescription("Refresh").performClick()
        // Whole stock shows no decimals, as "3 kg", while fractional stock shows two, as "1.50
        // kg".
        waitForText("1.50 kg")
        assertEquals(listOf("Black Forest Cake", "Cakes · ₹600.00/kg · Min 2", "1.50 kg", "LOW"), row("Black Forest Cake"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Low Stock"))
        compose.onNode(hasText("Low Stock")).assert(hasText("3"))
        compose.onNode(hasText("Total Stock")).assert(hasText("52.50"))
    }
}
