/*
 * Tests the shop's home screen. It covers today's sales and order figures, the recent bill and
 * order lists, and Sync. It also covers profile editing with a password change that holds at the
 * next sign-in, the tiles and printer icon, and tile labels on a narrow screen. addSale and
 * addOrder write straight into the stub's state, before launch or while the screen is open. stat
 * reads a figure from its merged label-value node.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import bakerystub.Order
import bakerystub.Sale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

class ShopHomeTest : AppTestBase() {
    /**
     * Holds the stub's lock while bumping billSeq and appending, so bills are numbered BILL-1,
     * BILL-2 and so on in call order. The seconds of createdAt are the sequence number, so
     * creation times differ and sort the same way.
     */
    private fun addSale(shopId: Int, total: Double, date: String = stub.todayStr(), deleted: Boolean = false) = synchronized(stub) {
        val seq = ++stub.state.billSeq
        stub.state.sales += Sale(id = stub.nextId(), shopId = shopId, billNumber = "BILL-$seq", saleDate = date,
            createdAt = "$date 10:00:%02d".format(seq), paymentMethod = "upi", grandTotal = total, deleted = deleted)
    }

    /**
     * Same scheme for orders of shop 21 to kitchen 11, numbered ORD-1 upward, each worth ₹200.
     */
    private fun addOrder(status: String, date: String) = synchronized(stub) {
        val seq = ++stub.state.orderSeq
        stub.state.orders += Order(id = stub.nextId(), orderNumber = "ORD-$seq", shopId = 21, productionId = 11,
            status = status, orderDate = date, createdAt = "$date 09:00:%02d".format(seq), totalAmount = 200.0)
    }

    /** A merged figure box (label and value) on the home. */
    private fun stat(label: String) = compose.onNode(hasText(label))


    @Test
    fun homeShowsTodaysFiguresAndSyncPicksUpANewBill() {
        val yesterday = stub.today().minusDays(1).toString()
        addSale(21, 120.0)                       // BILL-1: today's bill
        addSale(21, 999.0, deleted = true)       // BILL-2: deleted, counted nowhere
        addSale(21, 500.0, date = yesterday)     // BILL-3: not today's
        addSale(22, 70.0)                        // BILL-4: another shop's
        addOrder("pending", stub.todayStr())
        addOrder("dispatched", stub.todayStr())
        addOrder("preparing", yesterday)
        launch("shop1")
        // Only BILL-1 is a today's, undeleted bill of shop 21, so the sales total is ₹120.00 and
        // Bills Today is 1.
        waitForText("₹120.00")
        stat("Bills Today").assert(hasText("1"))
        stat("Stock Units").assert(hasText("89"))
        // Orders Today counts the two orders dated today; the preparing order is yesterday's.
        stat("Orders Today").assert(hasText("2"))
        stat("Pending Orders").assert(hasText("2"))
        // Yesterday's BILL-3 is listed among the bills, while the deleted BILL-2 and shop 22's
        // BILL-4 are not.
        scrollTo("BILL-3")
        compose.onNodeWithText("BILL-1").assertExists()
        compose.onNodeWithText("BILL-2").assertDoesNotExist()
        compose.onNodeWithText("BILL-4").assertDoesNotExist()
        // Yesterday's ORD-3 is likewise reachable in the order list.
        scrollTo("ORD-3")

        // A POS sale lands on the server; Sync shows the new total, count and bill.
        addSale(21, 80.5)
        compose.onNodeWithContentDescription("Sync").performClick()
        scrollTo("Today's Sales")
        waitForText("₹200.50")
        stat("Bills Today").assert(hasText("2"))
        scrollTo("BILL-5")
    }

    @Test
    fun profileEditIsRefusedWithoutNameSavedShownOnReopenAndNewPasswordWorksAtNextLogin() {
        val shop = stub.state.accounts.first { it.username == "shop1" }
        launch("shop1")
        waitForText("Anna Nagar Branch")
        compose.onNodeWithContentDescription("Edit Location / Profile").performClick()
        waitForText("12 Main Road, Anna Nagar")
        // Only editable nodes match, so a title or message with the same words is never picked.
        val field = { label: String -> compose.onNode(hasSetTextAction() and hasText(label)) }
        // An empty name must be refused on screen, with the account in the stub left unchanged.
        field("Shop Name").performTextReplacement("")
        clickText("Save")
        waitForText("Shop name is required")
        assertEquals("Anna Nagar Branch", shop.name)

        field("Shop Name").performTextReplacement("Anna Nagar Bakery")
        field("Address").performTextReplacement("14 Main Road")
        clickText("Save")
        // Waiting for the dialog title to go shows the save has finished before the stub is read.
        waitGone("Shop Profile")
        waitForText("Anna Nagar Bakery")
        assertEquals("14 Main Road", shop.address)
        assertEquals("pass123", shop.password) // a blank new password keeps the old one

        // Reopening must load the saved name and address back into the form.
        compose.onNodeWithContentDescription("Edit Location / Profile").performClick()
        waitForText("14 Main Road")
        field("Shop Name").assert(hasText("Anna Nagar Bakery"))
        field("New Password").performTextInput("fresh456")
        clickText("Save")
        waitGone("Shop Profile")
        assertEquals("fresh456", shop.password)

        // Signing out and in again through the form proves the stub now takes the new password.
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Sign In")
        signInThroughForm("shop1", "fresh456")
        waitForText("Branch Operations & Point of Sale", substring = true)
    }

    @Test
    fun tilesAndPrinterIconOpenTheirScreens() {
        launch("shop1")
        waitForText("Branch Operations & Point of Sale", substring = true)
        // Each tile is paired with text only its screen shows. Back goes through the activity's
        // dispatcher, and the wait for that text to go ensures the next tile is pressed on the
        // home. No orders are seeded here, so Kitchen Orders shows its empty message.
        listOf(
            "Open Counter" to "Point of Sale",
            "Order from Kitchen" to "Kitchen Supply Order",
            "Kitchen Orders" to "No kitchen supply orders found.",
            "Inventory" to "Counter Inventory",
            "Sales Report" to "Retail Sales",
            "Ledger" to "Shop Ledger",
            "Attendance" to "Staff Attendance",
        ).forEach { (tile, screen) ->
            scrollTo(tile)
            clickText(tile)
            waitForText(screen)
            scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitGone(screen)
        }
        compose.onNodeWithContentDescription("Thermal Printer Setup").performClick()
        waitForText("Saved:", substring = true)
    }

    @Test
    @Config(qualifiers = "w320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so the label wraps as on a phone
    fun aNarrowPhoneShowsTheWholeTileLabel() {
        launch("shop1")
        scrollTo("Order from Kitchen")
        val layouts = mutableListOf<TextLayoutResult>()
        // useUnmergedTree reaches the label's own text node, whose GetTextLayoutResult action adds
        // its single layout to the list.
        compose.onNodeWithText("Order from Kitchen", useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(2, layouts.single().lineCount)
        assertFalse(layouts.single().hasVisualOverflow)
    }
}
