/*
 * Tests the kitchen's production history screen. Orders are seeded in the stub for kitchen 11 and
 * must be listed by date range or by month. A details dialog lists each line's ordered and
 * fulfilled quantities. Each test enters through openHistory, which launches as the kitchen user
 * and scrolls the home to the tile. The test then changes the filter fields, presses Show, and
 * waits for the list to follow.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ProductionHistoryTest : AppTestBase() {
    private fun openHistory() {
        launch("production1")
        waitForText("Kitchen Orders")
        // The tile can sit below the visible part of the home, so the scrollable column is moved
        // to it before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Production History"))
        clickText("Production History")
    }

    @Test
    fun rangeFiltersByDayAndDetailsListFulfilledQuantities() {
        val day = stub.today().minusDays(1)
        // Both lines of ORD-1 are marked two short, so its details must read 10 ordered and 8
        // fulfilled, and 3 ordered and 1 fulfilled.
        stub.supplyOrder(11, day, 41 to 10.0, 42 to 3.0, status = "dispatched").items.forEach {
            it.fulfilledQuantity = it.quantity - 2; it.varianceQuantity = -2.0
        }
        // ORD-2, three days back, falls inside the default seven days but outside the one-day
        // range set below.
        stub.supplyOrder(11, stub.today().minusDays(3), 44 to 5.0)
        openHistory()
        // The default range is the last seven days.
        waitForText("Order #ORD-1")
        waitForText("Order #ORD-2")
        // From and To both set to yesterday make a one-day range, which must keep ORD-1 and drop
        // ORD-2.
        compose.onNodeWithText("From").performTextReplacement(day.toString())
        compose.onNodeWithText("To").performTextReplacement(day.toString())
        clickText("Show")
        waitGone("Order #ORD-2")
        compose.onNodeWithText("Order #ORD-1").assertExists()

        clickText("View Details")
        waitForText("Ordered: 10 pcs · Fulfilled: 8 pcs")
        compose.onNodeWithText("Ordered: 3 pcs · Fulfilled: 1 pcs").assertExists()
        compose.onNodeWithText("White Bread").assertExists()
        clickText("Close")
        waitGone("Ordered: 10 pcs · Fulfilled: 8 pcs")
    }

    @Test
    fun monthShowsThatMonthAndAMalformedRangeIsRefused() {
        val old = stub.today().minusMonths(2)
        stub.supplyOrder(11, old, 41 to 4.0)
        stub.supplyOrder(11, stub.today(), 42 to 2.0)
        openHistory()
        waitForText("Order #ORD-2")
        compose.onNodeWithText("Order #ORD-1").assertDoesNotExist()
        clickText("Month")
        // The first seven characters of an ISO date are its yyyy-MM month, so this asks for the
        // month of the old order only.
        compose.onNodeWithText("Month (yyyy-MM)").performTextReplacement(old.toString().take(7))
        clickText("Show")
        waitForText("Order #ORD-1")
        compose.onNodeWithText("Order #ORD-2").assertDoesNotExist()

        clickText("Date Range")
        // An impossible month and day cannot be parsed. The toast is polled for up to 20 s because
        // it may not be up right after the click.
        compose.onNodeWithText("From").performTextReplacement("2025-13-40")
        clickText("Show")
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Enter a date range as yyyy-MM-dd, from before to" }
        // A refused range leaves the month's list on screen.
        compose.onNodeWithText("Order #ORD-1").assertExists()
    }
}
