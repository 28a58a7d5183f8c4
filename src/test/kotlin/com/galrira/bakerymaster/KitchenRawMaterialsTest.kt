/*
 * Drives the kitchen's raw-material stock screen as production1 and checks each change against the
 * server's rawMaterials list. openRawMaterials must scroll the home to the tile before clicking
 * it. The seeded data starts with exactly one low-stock material, and the low-stock figure checks
 * count from there.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class KitchenRawMaterialsTest : AppTestBase() {
    private fun openRawMaterials() {
        launch("production1")
        waitForText("Kitchen Orders")
        // The tile lies below the first screenful, so the scrollable home is scrolled until a node
        // with that text exists before it is clicked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Raw Materials"))
        clickText("Raw Materials")
        waitForText("Maida")
    }

    /**
     * All texts are joined with and, so a single merged node must show every one of them. For
     * example, "Flour" and "4 kg" must be in the same row. reduce needs at least one text.
     */
    private fun waitForNode(vararg texts: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(texts.map { hasText(it) }.reduce { a, b -> a and b }).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * single throws unless exactly one material has the name, so names in server state must be
     * unique.
     */
    private fun stockOf(name: String) = stub.state.rawMaterials.single { it.name == name }.currentStock

    @Test
    fun addedMaterialRemovedBelowItsAlertIsFlaggedLow() {
        openRawMaterials()
        // The figure starts at 1, counting the seeded material that is already below its alert
        // level.
        waitForNode("Low stock", "1") // Sugar
        compose.onNodeWithContentDescription("Add Material").performClick()
        compose.onNodeWithText("Material Name").performTextInput("Flour")
        compose.onNodeWithText("Opening Stock").performTextReplacement("20")
        compose.onNodeWithText("Alert Level").performTextReplacement("5")
        clickText("Add")
        waitForNode("Flour", "20 kg")
        // The new material takes kitchen 11 from the signed-in account; the form has no kitchen
        // field.
        assertEquals(11, stub.state.rawMaterials.single { it.name == "Flour" }.kitchenId)

        clickText("Flour")
        clickText("Remove")
        compose.onNodeWithText("Quantity (kg)").performTextInput("16")
        // 20 − 16 = 4 is below the alert level of 5. The row is therefore flagged and the
        // low-stock count rises to 2.
        clickText("Save")
        waitForNode("Flour", "4 kg", "LOW STOCK")
        waitForNode("Low stock", "2")
        assertEquals(4.0, stockOf("Flour"), 0.0)

        clickText("Flour")
        // Set Stock replaces the value outright. 12.5 is above the alert level of 5, so the count
        // falls back to 1.
        compose.onNodeWithText("Quantity (kg)").performTextInput("12.5") // Set Stock is the default
        clickText("Save")
        waitForNode("Flour", "12.5 kg")
        waitForNode("Low stock", "1")
    }

    @Test
    fun invalidInputAndStockBelowZeroAreRefused() {
        openRawMaterials()
        val before = stub.state.rawMaterials.size
        compose.onNodeWithContentDescription("Add Material").performClick()
        // An empty name is refused before a non-numeric stock is checked. Cancelling afterwards
        // confirms that no material was added.
        clickText("Add")
        waitForToast("Enter the material name")
        compose.onNodeWithText("Material Name").performTextInput("Yeast")
        compose.onNodeWithText("Opening Stock").performTextReplacement("ten")
        clickText("Add")
        waitForToast("Stock and alert level must be numbers")
        clickText("Cancel")
        assertEquals(before, stub.state.rawMaterials.size)

        clickText("Sugar")
        clickText("Remove")
        compose.onNodeWithText("Quantity (kg)").performTextInput("10")
        clickText("Save")
        // Sugar holds 8, so removing 10 would leave −2. The server refuses the change and the
        // stock stays at 8.
        waitForToast("Stock of Sugar can't go below zero")
        assertEquals(8.0, stockOf("Sugar"), 0.0)
    }
}
