/*
 * Checks the ledger screens for shops, kitchens and the admin against the server's sales, credits,
 * expenses, opening balances and orders. Sales are seeded straight into server state. waitForLine
 * matches a label and its amount on one node, so each figure is read together with its caption. As
 * the tests trace it, a shop's closing balance is opening balance plus non-deleted sales plus
 * credits minus expenses. The admin breakdown also subtracts dispatched supply orders.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import bakerystub.Expense
import bakerystub.Order
import bakerystub.Sale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Waits for a label/value line (or figure) showing both texts. */
@OptIn(ExperimentalTestApi::class)
fun AppTestBase.waitForLine(label: String, value: String) {
    // Both matchers must hit the same node, so a label beside a different amount does not satisfy
    // the wait. The wait gives up after 20 seconds.
    val m: SemanticsMatcher = hasText(label) and hasText(value)
    compose.waitUntil(20_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
}

class LedgerTest : AppTestBase() {
    /**
     * This is a getter, so every read takes the server's current date string instead of one fixed
     * when the test object was built.
     */
    private val today get() = stub.todayStr()

    private fun sale(shopId: Int, total: Double, date: String = today) {
        // The bill number pre-increments state.billSeq. Subtotal and grand total both equal the
        // given total, so no tax enters the ledger figures.
        stub.state.sales += Sale(id = stub.nextId(), shopId = shopId, billNumber = "BILL-${++stub.state.billSeq}", saleDate = date,
            createdAt = "$date 10:00:00", subtotal = total, grandTotal = total)
    }

    @Test
    fun shopCreditAndExpenseMoveTheBalanceAndDeletingTheExpenseRestoresIt() {
        sale(21, 100.0)
        sale(21, 999.0)
        // The 999 sale stays in state but is marked deleted, so the ledger counts one bill of 100.
        stub.state.sales.last().deleted = true
        launch("shop1")
        openTile("Ledger")
        waitForLine("Sales (1 bills)", "₹100.00")
        clickText("Add Credit")
        type("Title", "Cash top-up"); type("Amount", "50"); clickText("Save")
        waitForLine("Cash Credits", "₹50.00")
        clickText("Add Expense")
        type("Title", "Milk"); type("Amount", "30"); clickText("Save")
        // 100 sales + 50 credit − 30 expense = 120.
        waitForLine("Closing Balance", "₹120.00")
        waitForLine("Store Expenses (1)", "₹30.00")
        val e = stub.state.expenses.single()
        // One list comparison checks shop, the store type given to a plain shop expense, amount
        // and date together.
        assertEquals(listOf(21, "store", 30.0, today), listOf(e.shopId, e.expenseType, e.amount, e.expenseDate))
        val c = stub.state.credits.single()
        assertEquals(listOf(21, "cash", 50.0, "Cash top-up"), listOf(c.shopId, c.creditType, c.amount, c.title))

        scrollTo(hasContentDescription("Delete expense"))
        compose.onNode(hasContentDescription("Delete expense")).performClick()
        // Deleting the 30 expense brings the balance back to 100 + 50 = 150.
        waitForLine("Closing Balance", "₹150.00")
        waitForLine("Store Expenses (0)", "₹0.00")
        assertTrue(stub.state.expenses.isEmpty())
    }

    @Test
    fun expenseFormRefusesEmptyFieldsAndAnAdvanceNeedsAStaffMember() {
        launch("shop1")
        openTile("Ledger")
        waitForText("Closing Balance")
        clickText("Add Expense")
        clickText("Save")
        waitForToast("Enter a title and an amount")
        type("Title", "Advance")
        // A title without an amount gets the same refusal, and nothing reaches the server.
        clickText("Save")
        waitForToast("Enter a title and an amount")
        assertTrue(stub.state.expenses.isEmpty())

        clickText("Staff Advance")
        type("Amount", "300")
        clickText("Save")
        // Picking Staff Advance makes a staff choice required, so saving without one is refused.
        waitForToast("Select a staff member")
        clickText("Meena")
        clickText("Save")
        waitForLine("Store Expenses (1)", "₹300.00")
        val e = stub.state.expenses.single()
        // The chosen staff member's id 52 is stored with type staff_advance.
        assertEquals(listOf("staff_advance", 52, 300.0), listOf(e.expenseType, e.staffId, e.amount))
        scrollTo(hasText("👤 Meena"))
    }

    @Test
    fun dateFiltersAndOpeningBalanceSetTheShownDays() {
        val yesterday = stub.today().minusDays(1).toString()
        sale(21, 100.0)
        sale(21, 60.0, yesterday)
        launch("shop1")
        openTile("Ledger")
        waitForLine("Sales (1 bills)", "₹100.00")
        clickText("Opening")
        type("Amount", "500"); clickText("Save")
        // Opening 500 + today's sale 100 = 600.
        waitForLine("Closing Balance", "₹600.00")
        assertEquals(500.0, stub.state.openingBalances.single { it.shopId == 21 && it.balanceDate == today }.amount, 0.0)
        clickText("Yesterday")
        waitForLine("Sales (1 bills)", "₹60.00")
        // Yesterday has the 60 sale and no opening balance of its own, so its closing balance is
        // 60.
        waitForLine("Closing Balance", "₹60.00")
        clickText("Custom")
        compose.onNodeWithText("From").performTextClearance()
        // From is cleared before typing so the date is not appended to the old value.
        type("From", yesterday)
        clickText("Apply")
        // The range opens with yesterday's opening balance (none), so today's 500 is not counted.
        waitForLine("Sales (2 bills)", "₹160.00")
        waitForLine("Closing Balance", "₹160.00")
    }

    @Test
    fun adminSeesEveryShopInTheBreakdownWithTheGodownBill() {
        sale(21, 100.0)
        sale(22, 40.0)
        // Shop 21 has two orders with kitchen 11: a dispatched 200 and a pending 70.
        stub.state.orders += Order(id = stub.nextId(), orderNumber = "ORD-1", shopId = 21, productionId = 11, status = "dispatched", orderDate = today, totalAmount = 200.0)
        stub.state.orders += Order(id = stub.nextId(), orderNumber = "ORD-2", shopId = 21, productionId = 11, status = "pending", orderDate = today, totalAmount = 70.0)
        launch("admin")
        openTile("Dues")
        waitForText("Closing Balance")
        // Anna Nagar: 100 sales - 200 dispatched supply (the pending order is not billed); T Nagar: 40.
        scrollTo(hasText("Closing Balance") and hasText("₹-100.00"))
        scrollTo(hasText("Closing Balance") and hasText("₹40.00"))
        waitForText("T Nagar Branch")
        scrollTo(hasText("All Shops"))
        // Several nodes carry the shop name, and the first clickable one opens that shop's detail.
        compose.onAllNodes(hasText("Anna Nagar Branch") and hasClickAction())[0].performClick()
        // Only the dispatched order is billed: 1 order for ₹200.
        waitForLine("Godown Bill (1 orders)", "₹200.00")
        scrollTo(hasText("#ORD-1"))
        waitForText("#ORD-1")
    }

    @Test
    fun kitchenRecordsAndSeesItsWastage() {
        launch("production1")
        openTile("Wastage")
        waitForText("Production Expenses (0)")
        clickText("Add Expense")
        type("Title", "Burnt buns"); type("Amount", "75"); clickText("Save")
        waitForLine("Production Expenses (1)", "₹75.00")
        waitForText("Burnt buns")
        val e = stub.state.expenses.single()
        // A kitchen expense stores kitchen id 11 in shopId, with type production.
        assertEquals(listOf(11, "production", 75.0), listOf(e.shopId, e.expenseType, e.amount))
    }

    @Test
    fun aRefusedDeleteShowsTheServerMessage() {
        stub.state.expenses += Expense(id = stub.nextId(), shopId = 21, title = "Gas", amount = 20.0, expenseDate = today)
        launch("shop1")
        openTile("Ledger")
        waitForText("Closing Balance")
        scrollTo(hasText("Gas"))
        // The list is cleared after the row is on screen. The delete button therefore points at an
        // expense the server no longer has, and the server's refusal comes back as a toast.
        stub.state.expenses.clear()
        scrollTo(hasContentDescription("Delete expense"))
        compose.onNode(hasContentDescription("Delete expense")).performClick()
        waitForToast("Expense not found")
    }
}
