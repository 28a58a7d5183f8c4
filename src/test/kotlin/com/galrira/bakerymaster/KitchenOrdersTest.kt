/*
 * Tests the kitchen side of supply orders. An extension on the server state seeds orders directly,
 * and a harness extension opens the Kitchen Orders screen as production1. Each test then drives
 * that screen and reads the same order objects back from server state. supplyOrder returns the
 * live Order held in state.orders, so assertions on its fields see whatever the app's calls
 * changed. A test can also change that object behind the app's back.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import bakerystub.Order
import bakerystub.OrderLine
import bakerystub.StubServer
import bakerystub.item
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** A shop's supply order as the shop area creates it: ORD-<seq>, lines from the seeded items. */
fun StubServer.supplyOrder(kitchenId: Int, date: LocalDate, vararg lines: Pair<Int, Double>, shopId: Int = 21, status: String = "pending"): Order {
    // The number pre-increments state.orderSeq, so the first order a test seeds is ORD-1 and the
    // next ORD-2. orderedBy reuses shopId, so the shop account with that id is the one that
    // receives the dispatch notification.
    val o = Order(nextId(), "ORD-${++state.orderSeq}", shopId, kitchenId, status = status, orderDate = date.toString(),
        createdAt = "$date 09:00:00", orderedBy = shopId)
    lines.forEach { (itemId, qty) ->
        val i = item(itemId)
        // Each line copies name, unit, default price, GST and sort order from the seeded item. The
        // order and all its lines draw ids from the same nextId counter.
        o.items += OrderLine(nextId(), i.id, i.name, i.unit, i.defaultPrice, i.gstPercent, qty, sortOrder = i.sortOrder)
    }
    // The total is quantity times unit price summed over the lines, with GST not added. For
    // example, 10 at 5.0 plus 4 at 20.0 gives 130.0.
    o.totalAmount = o.items.sumOf { it.quantity * it.unitPrice }
    state.orders += o
    return o
}

/** production1 opens its Kitchen Orders screen from the home. */
fun AppHarness.openProductionOrders() {
    // Launching with the production1 session opens the kitchen home directly. Waiting for the tile
    // text first keeps the click from landing before the home has rendered.
    launch("production1")
    waitForText("Kitchen Orders")
    clickText("Kitchen Orders")
}

class KitchenOrdersTest : AppTestBase() {
    @Test
    fun dispatchStoresAdjustedQuantityNoteAndVarianceAndStocksTheShop() {
        // Kitchen 11 belongs to the signed-in production1 account, while the second order goes to
        // kitchen 12 and must stay hidden.
        val order = stub.supplyOrder(11, stub.today(), 41 to 10.0)
        stub.supplyOrder(12, stub.today(), 45 to 2.0)
        // Shop 21's stock of item 41 is read before dispatch so the rise can be checked as a
        // difference.
        val bunsBefore = stub.state.stock[21]!![41]!!
        openProductionOrders()
        waitForText("Order #ORD-1")
        // The sweets kitchen's order is not this kitchen's.
        compose.onNodeWithText("Order #ORD-2").assertDoesNotExist()
        // Start Preparing moves the order to preparing and reveals the editable sent-quantity
        // field.
        clickText("Start Preparing")
        waitForText("If pcs ordered = Quantity")
        assertEquals("preparing", order.status)
        compose.onNodeWithText("If pcs ordered = Quantity").performTextReplacement("8")
        compose.onNodeWithText("Kitchen's Notes", substring = true).performTextInput("Two buns burnt")
        // The variance is sent minus ordered, 8 − 10 = −2, and it is shown before anything is
        // dispatched.
        waitForText("Short by -2.0")
        compose.onNodeWithText("Dispatch").performScrollTo().performClick()
        waitForText("Buns: 10 pcs · sent 8")

        val line = order.items.single()
        assertEquals("dispatched", order.status)
        // fulfilledQuantity holds the edited 8, not the ordered 10, and the shop's stock rises by
        // that same 8.
        assertEquals(8.0, line.fulfilledQuantity!!, 0.0)
        assertEquals(-2.0, line.varianceQuantity, 0.0)
        assertEquals("Two buns burnt", line.productionNotes)
        // dispatchedBy is 11, the signed-in kitchen account, and the notification goes to user 21,
        // the order's orderedBy.
        assertEquals(11, order.dispatchedBy)
        assertEquals(bunsBefore + 8.0, stub.state.stock[21]!![41]!!, 0.0)
        assertEquals("Order Dispatched", stub.state.notifications.single { it.userId == 21 }.title)
    }

    @Test
    fun resetMarksALineNotAvailableAndDispatchesZero() {
        // Seeding the order as preparing skips Start Preparing. The lines are buns (41) ×10 and
        // white bread (42) ×4.
        val order = stub.supplyOrder(11, stub.today(), 41 to 10.0, 42 to 4.0, status = "preparing")
        val breadBefore = stub.state.stock[21]!![42]!!
        openProductionOrders()
        waitForText("If pcs ordered = Quantity")
        // Reset on the second line (White Bread).
        compose.onAllNodes(hasText("Reset"))[1].performScrollTo().performClick()
        waitForText("Order Not Available/Exhausted by the Kitchen")
        waitForText(" ZERO ")
        // The untouched first line goes out at its ordered 10. The reset line sends 0 with
        // variance 0 − 4 = −4, and shop stock of item 42 stays the same.
        compose.onNodeWithText("Dispatch").performScrollTo().performClick()
        waitForText("White Bread: 4 pcs · sent 0")
        assertEquals(listOf(10.0, 0.0), order.items.map { it.fulfilledQuantity })
        assertEquals(-4.0, order.items[1].varianceQuantity, 0.0)
        assertEquals(breadBefore, stub.state.stock[21]!![42]!!, 0.0)
    }

    @Test
    fun anOrderChangedMeanwhileIsRefusedWithTheServerMessage() {
        val order = stub.supplyOrder(11, stub.today(), 41 to 10.0)
        openProductionOrders()
        waitForText("Start Preparing")
        // Mutating the shared object makes the server see a cancelled order while the screen still
        // offers Start Preparing.
        order.status = "cancelled" // the shop cancelled it while the list was open
        clickText("Start Preparing")
        // The server's refusal reaches the user as a toast carrying its message word for word. The
        // wait polls the latest toast for up to 20 seconds.
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Order ORD-1 is cancelled: it can't be set to preparing" }
        assertEquals("cancelled", order.status)
    }

    @Test
    fun ordersAreShownByDateAndStatus() {
        stub.supplyOrder(11, stub.today(), 41 to 10.0)
        // Both orders belong to kitchen 11, so only the day selector separates today's pending
        // ORD-1 from yesterday's dispatched ORD-2.
        stub.supplyOrder(11, stub.today().minusDays(1), 44 to 3.0, status = "dispatched")
        openProductionOrders()
        waitForText("Order #ORD-1")
        compose.onNodeWithText("Order #ORD-2").assertDoesNotExist()
        compose.onNodeWithContentDescription("Previous day").performClick()
        waitForText("Order #ORD-2")
        compose.onNodeWithText("Order #ORD-1").assertDoesNotExist()
        // The tab counts cover only the selected day: yesterday has no pending order and one
        // dispatched.
        clickText("Pending (0)")
        waitForText("No orders for this day")
        clickText("Dispatched (1)")
        waitForText("Order #ORD-2")
    }
}
