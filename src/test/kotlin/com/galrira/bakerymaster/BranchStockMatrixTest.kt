/*
 * Opens the admin's branch stock matrix and reads each item's row as the list of texts merged into
 * its node. It then changes shop 21's stock behind the screen and refreshes. Cells follow the shop
 * columns, and LOW comes right after a cell that is low. The stock write happens under the stub's
 * lock because the server's thread reads the same state.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import bakerystub.stockOf
import org.junit.Assert.assertEquals
import org.junit.Test

class BranchStockMatrixTest : AppTestBase() {
    /** The merged row of an item: name, unit, then each shop's cell (stock, and LOW when low) in column order. */
    private fun row(name: String): List<String> {
        // Rows sit in a lazy list, so the row is scrolled into composition before it is read. This
        // needs exactly one scrollable node on screen.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        // The node that matches the name carries the merged texts of the whole row: the name, the
        // unit, then the cells. `fetchSemanticsNode` fails if more than one node matches.
        return compose.onNode(hasText(name)).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }
    }

    @Test
    fun matrixShowsEveryShopsStockAndLowFlagsAndFollowsAShop1Sale() {
        launch("admin")
        waitForText("Admin Dashboard")
        compose.onNodeWithText("Stock Matrix", substring = true).performClick()
        waitForText("Branch Stock Matrix")
        waitForText("Shops")
        // The summary card's node merges label and count, so the node found by its label also
        // holds "2".
        compose.onNode(hasText("Shops")).assert(hasText("2"))
        compose.onNode(hasText("Items")).assert(hasText("6"))
        compose.onNodeWithText("Anna Nagar Branch").assertExists()
        compose.onNodeWithText("T Nagar Branch").assertExists()
        assertEquals(listOf("Buns", "pcs", "50", "30"), row("Buns"))
        assertEquals(listOf("Black Forest Cake", "kg", "3", "1", "LOW"), row("Black Forest Cake"))
        assertEquals(listOf("Rusk", "pack", "4", "LOW", "12"), row("Rusk"))

        // What a POS sale of 3 buns at shop1 does on the server: that shop's stock only drops.
        synchronized(stub) { stub.stockOf(21)[41] = 47.0 }
        // Nothing changes until Refresh loads again, so the row is re-read until shop 21 shows 47
        // (50 less the 3 sold) while shop 22 keeps 30.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitUntil(20_000) { row("Buns") == listOf("Buns", "pcs", "47", "30") }
    }
}
