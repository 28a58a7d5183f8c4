/*
 * Builds sales and orders directly in the stub server's state, launches the app as admin, and
 * checks the dashboard's figures, branch cards and alerts before driving the cancellation-request
 * card. Both helpers append to `stub.state` before `launch`, so the first load already sees what
 * they add. `order` returns the same instance it appends, which lets the second test read the
 * server's changes straight off that object. Each figure is found by scrolling the single list to
 * a node that carries both the label and the value.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import bakerystub.Order
import bakerystub.Sale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate

class AdminDashboardTest : AppTestBase() {
    /**
     * Appends a sale with a fresh id and the next bill number, stamped at ten in the morning of
     * [date].
     */
    private fun sale(shopId: Int, date: String, total: Double, deleted: Boolean = false) {
        stub.state.sales += Sale(id = stub.nextId(), shopId = shopId, billNumber = "BILL-${++stub.state.billSeq}",
            saleDate = date, createdAt = "$date 10:00:00", grandTotal = total, deleted = deleted)
    }

    /**
     * An order from shop 21 to production 11, dated the stub's today. A cancel request sets both
     * the reason and the request time, which is what lists the order among urgent cancellations.
     */
    private fun order(status: String, cancelRequested: Boolean) = Order(
        id = stub.nextId(), orderNumber = "ORD-${++stub.state.orderSeq}", shopId = 21, productionId = 11, status = status,
        orderDate = stub.todayStr(), createdAt = stub.nowStr(), totalAmount = 200.0,
        cancelReason = if (cancelRequested) "Customer called off the party" else null,
        cancelRequestedAt = if (cancelRequested) stub.nowStr() else null
    ).also { stub.state.orders += it }

    @Test
    fun figuresBranchCardsAndAlertsComeFromTheStubState() {
        // Fixing the stub's today keeps "today" and "this month" stable whatever day the run
        // happens on.
        stub.today = { LocalDate.of(2025, 6, 15) }
        // Today's revenue comes from the two live bills at shop 21: 120.00 + 230.50 = ₹350.50.
        sale(21, "2025-06-15", 120.0)
        sale(21, "2025-06-15", 230.5)
        sale(21, "2025-06-15", 999.0, deleted = true) // deleted bills count nowhere
        sale(22, "2025-06-03", 100.0) // this month, not today
        order("pending", cancelRequested = false)
        order("preparing", cancelRequested = false)
        stub.state.stock[21]!![41] = 5.0 // exactly at its minimum: low
        launch("admin")
        waitForText("Business overview · 2025-06-15")
        // Scrolling to a node fails when no node matches, so each step checks a figure.
        scrollTo(hasText("Today's Revenue") and hasText("₹350.50"))
        // The month adds the other shop's earlier bill: 350.50 + 100.00 = 450.50, still without
        // the deleted 999.
        scrollTo(hasText("Month Revenue") and hasText("₹450.50"))
        scrollTo(hasText("Bills Today") and hasText("2"))
        scrollTo(hasText("Orders Today") and hasText("2"))
        // Two orders were placed today, but only the one still "pending" counts as pending.
        scrollTo(hasText("Pending") and hasText("1"))
        scrollTo(hasText("Branches") and hasText("2"))
        scrollTo(hasText("Items") and hasText("6"))
        scrollTo(hasText("Anna Nagar Branch") and hasText("₹350.50") and hasText("Today: 2 bills processed"))
        // A branch with no bills today still gets a card, and it shows zero.
        scrollTo(hasText("T Nagar Branch") and hasText("₹0.00") and hasText("Today: 0 bills processed"))
        // shop1: Buns 5/5, Rusk 4/5, Jalebi 2/3; shop2: Black Forest Cake 1/2.
        scrollTo(hasText("Low Stock Alerts (4)"))
        scrollTo(hasText("5 / 5 pcs"))
    }

    @Test
    fun approvingCancelsTheOrderAndRejectingKeepsItsStatus() {
        // Two orders carry requests, so the header count goes from 2 to 1 and then disappears. The
        // dispatched order has no request and must never be listed.
        val approved = order("preparing", cancelRequested = true)
        val rejected = order("preparing", cancelRequested = true)
        order("dispatched", cancelRequested = false)
        launch("admin")
        waitForText("Business overview", substring = true)
        scrollTo("Urgent Cancellations (2)")
        scrollTo("${approved.orderNumber} ·", substring = true)
        // Each request card has its own Approve button, so the button is picked by the ancestor
        // that shows this order's number.
        compose.onNode(hasText("Approve") and hasAnyAncestor(hasText("${approved.orderNumber} ·", substring = true))).performClick()
        waitGone("${approved.orderNumber} ·", substring = true)
        assertEquals("cancelled", approved.status)
        assertNotNull(approved.cancelledAt)

        scrollTo("Urgent Cancellations (1)")
        scrollTo("${rejected.orderNumber} ·", substring = true)
        compose.onNode(hasText("Reject") and hasAnyAncestor(hasText("${rejected.orderNumber} ·", substring = true))).performClick()
        // Once the last request is rejected, the whole section disappears, not only its card.
        waitGone("Urgent Cancellations", substring = true)
        // Rejecting clears the request but leaves the order's status and cancel time as they were.
        assertEquals("preparing", rejected.status)
        assertNull(rejected.cancelRequestedAt)
        assertNull(rejected.cancelledAt)
    }
}
