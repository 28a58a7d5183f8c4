/*
 * Tests the shop's point of sale. It covers checkout with GST, discount and stock deduction, and
 * bill numbers that follow on. It also covers category and search filters, and refusals of an
 * empty cart or a discount larger than the bill. openPos enters the counter as shop1. tap and
 * scrollAndType scroll a control into view before acting on it, since the screen scrolls.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ShopPOSTest : AppTestBase() {
    private fun openPos() {
        launch("shop1")
        waitForText("Open Counter")
        clickText("Open Counter")
        waitForText("Buns")
    }

    /**
     * Item buttons are found by content descriptions such as "Add Buns".
     */
    private fun tap(description: String) {
        scrollTo(hasContentDescription(description))
        compose.onNodeWithContentDescription(description).performClick()
    }

    private fun scrollAndType(label: String, text: String) {
        scrollTo(hasText(label))
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun checkoutBillsTheCartWithGstLessDiscountAndLowersStock() {
        openPos()
        tap("Add Buns")
        tap("Add Buns")
        tap("Add White Bread")
        scrollAndType("Customer name (optional)", "Ravi")
        scrollAndType("Customer phone (optional)", "9876543210")
        clickText("UPI")
        scrollAndType("Discount (₹)", "5")
        clickText("Checkout")

        waitForText("Bill BILL-1")
        val price = stub.state.items.associateBy { it.name }
        val expected = listOf("Buns" to 2.0, "White Bread" to 1.0)
            .sumOf { (name, qty) -> price.getValue(name).let { it.defaultPrice * qty * (1 + it.gstPercent / 100) } } - 5
        // "%,.2f" groups thousands and keeps two decimals, the form the Grand Total text must
        // show.
        waitForText("Grand Total: ₹%,.2f".format(expected))
        val sale = stub.state.sales.single()
        assertEquals(expected, sale.grandTotal, 0.001)
        assertEquals("upi", sale.paymentMethod)
        assertEquals("Ravi", sale.customerName)
        assertEquals(mapOf(41 to 2.0, 42 to 1.0), sale.items.associate { it.itemId to it.quantity })
        // Shop 21's stock falls by what was sold: Buns 50 to 48, White Bread 20 to 19.
        assertEquals(48.0, stub.state.stock[21]!![41]!!, 0.0)
        assertEquals(19.0, stub.state.stock[21]!![42]!!, 0.0)

        // The next sale takes the next bill number and starts from an empty cart.
        clickText("New Sale")
        // Cart (0) shows New Sale cleared the cart before the next item is added.
        scrollTo(hasText("Cart (0)"))
        tap("Add Rusk")
        clickText("Checkout")
        waitForText("Bill BILL-2")

        // Back on the shop's home, both bills count in today's figures.
        clickText("New Sale")
        compose.onNodeWithContentDescription("Back").performClick()
        // Both bills count, so Bills Today reads 2.
        waitForLine("Bills Today", "2")
    }

    @Test
    fun categoriesAndSearchNarrowTheCatalogue() {
        openPos()
        clickText("Sweets")
        waitForText("Laddu")
        compose.onNodeWithText("Buns").assertDoesNotExist()
        clickText("All")
        scrollAndType("Search items", "bread")
        waitForText("White Bread")
        compose.onNodeWithText("Buns").assertDoesNotExist()
        compose.onNodeWithText("Jalebi").assertDoesNotExist()
    }

    @Test
    fun emptyCartAndRefusedCheckoutSellNothing() {
        openPos()
        clickText("Checkout")
        waitForToast("Cart is empty: add items first")
        assertTrue(stub.state.sales.isEmpty())

        // The server's refusal is shown and the cart is kept for a correction.
        tap("Add Buns")
        // A ₹1000 discount on one bun exceeds the bill, so the server refuses the checkout.
        scrollAndType("Discount (₹)", "1000")
        clickText("Checkout")
        waitForToast("Discount exceeds the bill total")
        assertTrue(stub.state.sales.isEmpty())
        // Buns stay at 50, and Cart (1) shows the bun is still in the cart.
        assertEquals(50.0, stub.state.stock[21]!![41]!!, 0.0)
        scrollTo(hasText("Cart (1)"))
    }
}
