/*
 * Tests the production kitchen's home: today's order counts for its own kitchen, the low raw
 * material figure, and the screens its tiles, Sync and printer icon open. Figures are read through
 * waitForFigure, which polls for one node carrying both the label and the number. That suits boxes
 * whose label and value merge into one node.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollAction
import androidx.test.espresso.Espresso
import org.junit.Test

class ProductionHomeTest : AppTestBase() {
    /**
     * Polls up to 20 s because the counts load after the screen appears. A match needs both texts
     * on the same node.
     */
    private fun waitForFigure(label: String, figure: Int) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(label) and hasText("$figure")).fetchSemanticsNodes().isNotEmpty()
    }

    /** Presses a tile by its click action: a touch right after going back may land on the tile beside it. */
    private fun press(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun showsTodaysCountsAndKitchenNameAndTilesOpenTheirScreens() {
        stub.supplyOrder(11, stub.today(), 41 to 10.0)
        stub.supplyOrder(11, stub.today(), 42 to 5.0, shopId = 22)
        stub.supplyOrder(11, stub.today(), 44 to 2.0, status = "dispatched")
        // Neither yesterday's order nor the sweets kitchen's counts here.
        stub.supplyOrder(11, stub.today().minusDays(1), 41 to 1.0)
        stub.supplyOrder(12, stub.today(), 45 to 1.0)
        launch("production1")
        waitForText("Kitchen Operations & Production", substring = true)
        waitForText("Central Bakery Kitchen")
        // Only kitchen 11's orders dated today count, whichever shop placed them. That gives two
        // pending and one dispatched, and none preparing.
        waitForFigure("Pending", 2)
        waitForFigure("Dispatched", 1)
        waitForFigure("Preparing", 0)
        waitForFigure("Low raw materials", 1) // Sugar: 8 kg at an alert level of 10

        clickText("Kitchen Orders")
        // ORD-3 is the third order seeded, the dispatched one, so the list shows orders of any
        // status.
        waitForText("Order #ORD-3")
        Espresso.pressBack()
        // After going back, the home is scrolled again before each lower tile is pressed.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Production History"))
        press("Production History")
        waitForText("Date Range")
        Espresso.pressBack()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Raw Materials"))
        press("Raw Materials")
        waitForText("Maida")
    }

    @Test
    fun refreshPicksUpNewOrdersAndPrinterSetupOpens() {
        launch("production1")
        waitForFigure("Pending", 0)
        // The order is added after the first load, so Pending can only move from 0 to 1 through
        // the Sync reload.
        stub.supplyOrder(11, stub.today(), 41 to 10.0)
        compose.onNodeWithContentDescription("Sync").performClick()
        waitForFigure("Pending", 1)
        compose.onNodeWithContentDescription("Thermal Printer").performClick()
        waitForText("Thermal Printer Setup")
    }
}
