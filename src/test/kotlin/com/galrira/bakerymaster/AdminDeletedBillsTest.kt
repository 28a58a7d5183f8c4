/*
 * Seeds bills that are already marked deleted, opens the Sales Report as admin and enters its
 * recycle bin through the "Deleted Bills" action. It then restores one bill, purges another, and
 * tries a restore that the server refuses. Each seeded bill is dated today with a sale time of
 * nine o'clock and was deleted by account 2, which the bin shows as Head Office. Only the deletion
 * time differs between bills, and it alone sets their order in the bin. The report behind the bin
 * lists none of them, hence its "0 bills" before the bin opens.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import bakerystub.Sale
import java.time.LocalDate
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AdminDeletedBillsTest : AppTestBase() {
    private val today = LocalDate.now().toString()

    /** A bill cancelled from the sales report at [time]. */
    private fun deletedSale(bill: String, total: Double, time: String) =
        Sale(stub.nextId(), 21, bill, today, "$today 09:00:00", grandTotal = total, deleted = true,
            deletedAt = "$today $time", deletedBy = 2, deleteReason = "Wrong item").also { stub.state.sales += it }

    private fun openBin() {
        launch("admin")
        waitForText("Sales Report")
        clickText("Sales Report")
        waitForText("0 bills")
        compose.onNodeWithContentDescription("Deleted Bills").performClick()
    }

    @Test
    fun restoreReturnsABillToTheReportAndPurgeErasesAnother() {
        val restored = deletedSale("BILL-1", 100.0, "11:00:00")
        // BILL-2 was deleted an hour before BILL-1, so it sorts second.
        val purged = deletedSale("BILL-2", 60.0, "10:00:00")
        openBin()
        waitForText("Found 2 deleted bills", substring = true)
        waitForText("Reason: Wrong item")
        waitForText("by Head Office", substring = true)

        // Newest deletion first: BILL-1's buttons come first.
        compose.onAllNodesWithText("Restore")[0].performClick()
        waitForText("Restore Bill #BILL-1?")
        clickText("Restore Bill")
        waitForText("Found 1 deleted bills", substring = true)
        // Restoring flips the same Sale instance held in stub state back to live.
        assertFalse(restored.deleted)

        // Only BILL-2 is left in the bin, so this is its Purge. Purging removes the sale from the
        // stub state altogether rather than marking it.
        clickText("Purge")
        clickText("Permanently Delete")
        waitForText("Recycle Bin is Empty")
        assertTrue(stub.state.sales.none { it.id == purged.id })

        compose.onNodeWithContentDescription("Back").performClick()
        // Back on the report, the restored bill counts again as today's single bill.
        waitForText("1 bill")
        waitForText("BILL-1")
    }

    @Test
    fun aRefusedRestoreShowsTheMessageAndKeepsTheDialog() {
        val bill = deletedSale("BILL-1", 100.0, "11:00:00")
        openBin()
        waitForText("Bill #BILL-1")
        clickText("Restore")
        waitForText("Restore Bill #BILL-1?")
        // Purged meanwhile on another device.
        stub.state.sales.remove(bill)
        // The server no longer holds the bill, so confirming draws its not-found refusal as a
        // toast.
        clickText("Restore Bill")
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Restore failed: Deleted bill not found" }
        // The confirmation dialog stays open after the failure.
        waitForText("Restore Bill #BILL-1?")
    }
}
