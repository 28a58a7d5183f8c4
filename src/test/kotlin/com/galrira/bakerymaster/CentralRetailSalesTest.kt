/*
 * Exercises the Sales Report for the admin across dates, shops and months, and for a shop that
 * sees only its own bills. Sales are appended to stub state with dates from the device clock. Each
 * sale has one Buns line whose amount equals the bill total, and the report's bill count and sum
 * are read after every filter.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import bakerystub.Sale
import bakerystub.SaleLine
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CentralRetailSalesTest : AppTestBase() {
    private val today = LocalDate.now().toString()
    private val yesterday = LocalDate.now().minusDays(1).toString()

    /**
     * Returns the instance it appends, so a test can read the server's changes on it. The subtotal
     * equals the grand total, so no tax is added.
     */
    private fun sale(shopId: Int, bill: String, date: String, total: Double) =
        Sale(stub.nextId(), shopId, bill, date, "$date 10:00:00", grandTotal = total, subtotal = total,
            items = mutableListOf(SaleLine(stub.nextId(), 41, "Buns", "pcs", 1.0, total, 0.0, total)))
            .also { stub.state.sales += it }

    private fun openReport(user: String) {
        launch(user)
        // The report tile is reached by scrolling the home list to it.
        scrollTo("Sales Report")
        clickText("Sales Report")
    }

    @Test
    fun adminSeesTodayThenARangeAndCancellingABillDropsItFromTheReport() {
        sale(21, "BILL-1", today, 100.0)
        val second = sale(22, "BILL-2", today, 250.0)
        sale(21, "BILL-3", yesterday, 40.0)
        openReport("admin")
        // Today's view covers two bills, 100 + 250 = ₹350.00; yesterday's 40 is left out.
        waitForText("2 bills")
        waitForText("₹350.00")

        clickText("Date Range")
        compose.onNodeWithText("From").performTextClearance()
        // With From set to yesterday, the range takes in yesterday's 40 too: ₹390.00 over three
        // bills.
        compose.onNodeWithText("From").performTextInput(yesterday)
        clickText("Apply")
        waitForText("3 bills")
        waitForText("₹390.00")

        // A bill's items, then its cancellation with a reason.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("BILL-2"))
        // Opening a bill shows its items, here the single Buns line.
        clickText("BILL-2")
        waitForText("Buns", substring = true)
        clickText("Cancel Bill")
        compose.onNodeWithText("Reason").performTextInput("Wrong item")
        clickText("Confirm Cancel")
        // Cancelling takes 250 out of the range: 390 − 250 = 140 over two bills.
        waitForText("2 bills")
        waitForText("₹140.00")
        compose.onNodeWithText("BILL-2").assertDoesNotExist()
        assertTrue(second.deleted)
        assertEquals("Wrong item", second.deleteReason)
        // `deletedBy` records the id of the admin account that cancelled, 2.
        assertEquals(2, second.deletedBy)
    }

    @Test
    fun adminNarrowsToOneShopAndToAMonth() {
        sale(21, "BILL-1", today, 100.0)
        sale(22, "BILL-2", today, 250.0)
        sale(22, "BILL-3", LocalDate.now().minusMonths(1).toString(), 70.0)
        openReport("admin")
        waitForText("2 bills")
        clickText("T Nagar Branch")
        // The shop chip narrows the report to T Nagar's one bill, 250.
        waitForText("1 bill")
        waitForText("₹250.00")

        clickText("Month")
        compose.onNodeWithText("Month (yyyy-MM)").performTextClearance()
        // `take(7)` cuts an ISO date to yyyy-MM, the month field's format, so last month's BILL-3
        // of 70.00 appears.
        compose.onNodeWithText("Month (yyyy-MM)").performTextInput(LocalDate.now().minusMonths(1).toString().take(7))
        clickText("Apply")
        waitForText("₹70.00")
        compose.onNodeWithText("BILL-3").assertExists()
    }

    @Test
    fun shopSeesOnlyItsOwnBillsAndARefusedCancelShowsTheMessage() {
        val own = sale(21, "BILL-1", today, 100.0)
        sale(22, "BILL-2", today, 250.0)
        openReport("shop1")
        waitForText("1 bill")
        compose.onNodeWithText("BILL-2").assertDoesNotExist()
        // A shop has no way into the deleted-bills bin.
        compose.onNodeWithContentDescription("Deleted Bills").assertDoesNotExist()

        clickText("BILL-1")
        clickText("Cancel Bill")
        // Cancelled meanwhile on another device: the server refuses and the screen says why.
        own.deleted = true
        // The bill was marked deleted before confirming, so the server refuses the cancel.
        clickText("Confirm Cancel")
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Bill not found" }
        // The refusal leaves the bill untouched: no reason is written and the sale stays in the
        // state.
        assertNull(own.deleteReason)
        assertFalse(stub.state.sales.none { it.id == own.id })
    }
}
