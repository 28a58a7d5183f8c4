/*
 * Tests the shop's list of kitchen supply orders. It covers cancelling a pending order, requesting
 * cancellation of one being prepared, and opening and deleting a completed one. It also covers the
 * own-shop filter, a refused cancel, a late reply for an older filter, and the bill after the
 * kitchen sends less than ordered. seedOrders runs before each test and adds ORD-1 to ORD-4 to the
 * stub. Tests keep those Order objects and read their fields after acting on the screen, since the
 * stub's list holds the same objects.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import bakerystub.Order
import bakerystub.OrderLine
import bakerystub.item
import com.galrira.bakerymaster.data.model.AdjustedItemPayload
import com.galrira.bakerymaster.data.model.UpdateOrderStatusRequest
import com.galrira.bakerymaster.data.remote.RetrofitClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ShopKitchenOrdersTest : AppTestBase() {
    /**
     * Builds a one-line order from shop shopId to kitchen 11 from the stub's item, copying its
     * name, unit, price and GST. The order is numbered from orderSeq and added to the stub.
     * totalAmount uses the fulfilled quantity when given, else the ordered one, so ORD-3 is 2 ×
     * ₹50 = ₹100 rather than 3 × ₹50.
     */
    private fun addOrder(shopId: Int, status: String, itemId: Int, qty: Double, fulfilled: Double? = null): Order {
        val src = stub.item(itemId)
        val line = OrderLine(stub.nextId(), src.id, src.name, src.unit, src.defaultPrice, src.gstPercent, qty, fulfilled)
        return Order(stub.nextId(), "ORD-${++stub.state.orderSeq}", shopId, 11, status = status, orderDate = stub.todayStr(),
            createdAt = stub.nowStr(), totalAmount = (fulfilled ?: qty) * src.defaultPrice, orderedBy = shopId, items = mutableListOf(line))
            .also { stub.state.orders += it }
    }

    /**
     * Set by seedOrders before each test; reading them before that throws.
     */
    private lateinit var pending: Order
    private lateinit var preparing: Order
    private lateinit var completed: Order

    @Before
    fun seedOrders() {
        pending = addOrder(21, "pending", 41, 5.0)
        preparing = addOrder(21, "preparing", 42, 2.0)
        completed = addOrder(21, "completed", 44, 3.0, fulfilled = 2.0)
        addOrder(22, "pending", 41, 9.0) // ORD-4, another shop's
    }

    /**
     * Picks the vertically scrolling order list; a scrollable node without a vertical axis range
     * is left out.
     */
    private val list get() = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    private fun openKitchenOrders() {
        launch("shop1")
        openTile("Kitchen Orders")
        waitForText("Order #ORD-3")
    }

    /** Presses a card's button; a touch there may land on the floating "New Kitchen Order" button above it. */
    private fun press(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * isSelectable picks the filter chip rather than any other node showing the same text.
     */
    private fun filter(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()

    @Test
    fun pendingOrderIsCancelledAndPreparingOneGetsACancellationRequest() {
        openKitchenOrders()
        list.performScrollToNode(hasText("Cancel"))
        press("Cancel")
        waitForText("Cancel Order #ORD-1?")
        clickText("Confirm Cancel")
        // The dialog closes as the list starts reloading; the cancelled card is then the last one.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Confirm Cancel")).fetchSemanticsNodes().isEmpty() }
        waitForText("Order #ORD-3")
        list.performScrollToNode(hasText("Order was cancelled"))
        assertEquals("cancelled", pending.status)
        assertNotNull(pending.cancelledAt)

        list.performScrollToNode(hasText("Request Cancel"))
        press("Request Cancel")
        waitForText("Request Cancellation for #ORD-2?")
        compose.onNodeWithText("Reason").performTextInput("Power cut at the shop")
        clickText("Submit Urgent Request")
        // The request's result shows only in the stub, so the test polls cancelRequestedAt. The
        // order's status must stay preparing.
        compose.waitUntil(20_000) { preparing.cancelRequestedAt != null }
        assertEquals("preparing", preparing.status)
        assertEquals("Power cut at the shop", preparing.cancelReason)
        val alerted = stub.state.notifications.filter { it.title == "Cancellation Request" && it.orderId == preparing.id }
        // The request must notify users 1 and 2 about this order, and no other users.
        assertEquals(setOf(1, 2), alerted.map { it.userId }.toSet())
    }

    @Test
    fun completedOrderShowsItsDetailsAndIsDeleted() {
        openKitchenOrders()
        filter("✅ Completed")
        // Under the Completed filter only ORD-3 stays, listed with the quantity it was ordered
        // with.
        waitForText("✓ Rusk x 3 pack")
        compose.onNodeWithText("Order #ORD-2").assertDoesNotExist()

        // The card opens the full order: fulfilled quantity against the one asked for, and the bill.
        clickText("Order #ORD-3")
        waitForText("Fulfilled Bill Amount:")
        compose.onNodeWithText("2 pack").assertExists()
        // " (-1)" is the fulfilled 2 less the ordered 3.
        compose.onNodeWithText(" (-1)").assertExists()
        clickText("Close")

        compose.onNodeWithContentDescription("Printer Settings").performClick()
        waitForText("Thermal Printer Setup")
        clickText("Cancel")

        press("Delete")
        waitForText("Delete Order #ORD-3?")
        // The dialog title also contains "Delete Order", so the clickable node is chosen.
        compose.onNode(hasText("Delete Order") and hasClickAction()).performClick()
        waitForText("No kitchen supply orders found.")
        assertNull(stub.state.orders.firstOrNull { it.id == completed.id })
        // ORD-1, ORD-2 and shop 22's ORD-4 remain.
        assertEquals(3, stub.state.orders.size)
    }

    @Test
    fun onlyOwnOrdersAreListedAndARefusedCancelShowsTheServerMessage() {
        openKitchenOrders()
        filter("🕒 Pending")
        waitForText("✓ Buns x 5 pcs")
        // ORD-4 is shop 22's pending order and must not show for shop1.
        compose.onNodeWithText("Order #ORD-4").assertDoesNotExist()

        // The kitchen dispatches the order while the shop looks at it.
        pending.status = "dispatched"
        press("Cancel")
        clickText("Confirm Cancel")
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Order ORD-1 is dispatched and can no longer be cancelled" }
        // After the refusal the dialog stays open and the order keeps its dispatched status with
        // no cancel time.
        compose.onNodeWithText("Cancel Order #ORD-1?").assertExists()
        assertEquals("dispatched", pending.status)
        assertNull(pending.cancelledAt)
    }

    @Test
    fun aLateReplyForAnEarlierFilterLeavesTheNewerFiltersList() {
        openKitchenOrders()
        val release = CountDownLatch(1)
        // beforeServe blocks the pending filter's request until release counts down, for at most
        // 20 s, so its reply comes after the completed filter's reply.
        stub.beforeServe = { if (it.requestURI.query == "status=pending") release.await(20, TimeUnit.SECONDS) }
        filter("🕒 Pending")
        filter("✅ Completed")
        waitForText("✓ Rusk x 3 pack")
        release.countDown()
        // The pending list's reply arrives now; its call ends only after the app has taken it.
        val client = RetrofitClient::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(null) as OkHttpClient
        compose.waitUntil(20_000) { client.dispatcher.runningCallsCount() == 0 }
        compose.waitForIdle()
        // The completed filter's list must survive the later reply.
        compose.onNodeWithText("✓ Rusk x 3 pack").assertExists()
        compose.onNodeWithText("✓ Buns x 5 pcs").assertDoesNotExist()
    }

    @Test
    fun aDispatchedOrderIsBilledAtWhatTheKitchenSent() {
        // ORD-5 follows the four seeded orders: 12 × ₹10 + 7 × ₹40 + 3 × ₹50 = ₹550.
        val order = stub.supplyOrder(11, stub.today(), 41 to 12.0, 42 to 7.0, 44 to 3.0) // ORD-5, ₹550.00 as ordered
        // The bakery kitchen starts it and dispatches 5 of the 7 White Bread, as its app does.
        signIn("production1")
        // The status calls go through the app's own ApiService after signing in as the kitchen
        // user, and go through preparing before dispatched.
        val api = RetrofitClient(context).getApiService()
        runBlocking {
            assertTrue(api.updateOrderStatus(UpdateOrderStatusRequest(order.id, "preparing")).body()!!.success)
            // Every line is sent at its own quantity except White Bread, sent as 5.
            val sent = order.items.map { AdjustedItemPayload(it.id, if (it.itemId == 42) 5.0 else it.quantity, "") }
            assertTrue(api.updateOrderStatus(UpdateOrderStatusRequest(order.id, "dispatched", sent)).body()!!.success)
        }
        launch("shop1")
        openTile("Kitchen Orders")
        waitForText("Order #ORD-5")
        clickText("Order #ORD-5")
        waitForText("Fulfilled Bill Amount:")
        // The bill follows the sent quantities: 120 + 5 × 40 + 150 = ₹470.
        waitForText("₹470.00")
    }
}
