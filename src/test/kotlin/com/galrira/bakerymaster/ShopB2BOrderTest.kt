/*
 * Tests the shop's kitchen supply order screen: placing a three-item order, refusing an empty one,
 * switching to the sweets kitchen, and showing a server refusal. Each test enters through
 * openB2BOrder as shop1 and fills quantities with typeQty or the Add stepper. It then checks both
 * the screen and the stub's stored orders, notifications and order sequence.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ShopB2BOrderTest : AppTestBase() {
    /** Opens the order screen as a user would: home tile "Kitchen Orders", then the "New Kitchen Order" button. */
    private fun openB2BOrder() {
        launch("shop1")
        openTile("Kitchen Orders")
        waitForText("All Orders")
        compose.onNodeWithContentDescription("New Kitchen Order").performClick()
        waitForText("Kitchen Supply Order")
    }

    /**
     * Matches any node that has an ancestor with a child showing the item name. A field or button
     * is thus found by the card it sits in, though other cards hold the same kinds of controls.
     */
    private fun inCardOf(name: String) = hasAnyAncestor(hasAnyChild(hasText(name)))
    /**
     * Scrolls to the item first so its card is on screen before the field or button is looked up.
     */
    private fun typeQty(name: String, qty: String) { scrollTo(name); compose.onNode(hasSetTextAction() and inCardOf(name)).performTextInput(qty) }
    private fun stepUp(name: String, times: Int) { scrollTo(name); repeat(times) { compose.onNode(hasContentDescription("Add") and inCardOf(name)).performClick() } }

    @Test
    fun orderOfThreeItemsIsStoredPendingSharedAndListedUnderPending() {
        openB2BOrder()
        waitForText("Buns")
        typeQty("Buns", "5")
        typeQty("White Bread", "2")
        stepUp("Black Forest Cake", 3) // kg steps by 0.5
        scrollTo("Notes for kitchen")
        compose.onNodeWithText("Notes for kitchen").performTextInput("Evening batch")
        // 5 Buns at ₹10 plus 1.5 kg of cake at ₹600 make ₹950, and two White Bread at ₹40 each
        // bring it to ₹1030.
        waitForText("Est. ₹1030.00")
        clickText("Place Order")
        waitForText("Order #ORD-1 Placed")

        val order = stub.state.orders.single()
        assertEquals("pending", order.status)
        assertEquals(11, order.productionId)
        assertEquals(21, order.shopId)
        assertEquals(mapOf(41 to 5.0, 42 to 2.0, 43 to 1.5), order.items.associate { it.itemId to it.quantity })
        assertEquals(1030.0, order.totalAmount, 0.001)
        assertEquals("Evening batch", order.notes)
        // The kitchen's user 11 is notified with the order number and the shop's name.
        assertTrue(stub.state.notifications.any { it.userId == 11 && it.title == "New Supply Order" && it.message == "ORD-1 from Anna Nagar Branch" })

        clickText("Share on WhatsApp")
        // The share click starts an activity that Robolectric records, so nextStartedActivity
        // yields the link without another app opening.
        scenario!!.onActivity { a ->
            val link = shadowOf(a).nextStartedActivity.dataString.orEmpty()
            assertTrue(link, link.contains("phone=915552000011") && link.contains("ORD-1"))
        }

        clickText("Done")
        waitForText("🕒 Pending")
        // isSelectable picks the filter chip rather than any other node showing the same text.
        compose.onNode(hasText("🕒 Pending") and isSelectable()).performClick()
        waitForText("Order #ORD-1")
        waitForText("✓ Buns x 5 pcs")
    }

    @Test
    fun emptyOrderIsRefusedAndTheSweetsKitchenGetsItsOwnOrder() {
        openB2BOrder()
        waitForText("Buns")
        clickText("Place Order")
        compose.waitForIdle()
        // waitForIdle lets the click's toast appear before it is read.
        assertEquals("Add a quantity to at least one item.", ShadowToast.getTextOfLatestToast())
        assertTrue(stub.state.orders.isEmpty())

        // Picking the other kitchen lists only its items and drops quantities chosen for the first one.
        typeQty("Buns", "4")
        clickText("Sweets Kitchen")
        waitForText("Laddu")
        compose.onNodeWithText("Buns").assertDoesNotExist()
        stepUp("Laddu", 1)
        clickText("Place Order")
        waitForText("Order #ORD-1 Placed")
        val order = stub.state.orders.single()
        assertEquals(12, order.productionId)
        assertEquals("sweets", order.orderType)
        // One Add step on Laddu is 0.5 kg and is billed at ₹200, so ₹400 per kg.
        assertEquals(listOf(45 to 0.5), order.items.map { it.itemId to it.quantity })
        assertEquals(200.0, order.totalAmount, 0.001)
    }

    @Test
    fun refusedOrderShowsTheServerMessageAndStoresNothing() {
        openB2BOrder()
        waitForText("Buns")
        // The kitchen stops making buns after the catalogue was loaded.
        stub.state.items.first { it.id == 41 }.productionUnitId = 12
        typeQty("Buns", "3")
        clickText("Place Order")
        compose.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Buns is not made by Central Bakery Kitchen" }
        assertTrue(stub.state.orders.isEmpty())
        // orderSeq still at 0 shows the refused attempt used no order number.
        assertEquals(0, stub.state.orderSeq)
    }
}
