/*
 * Checks the production kitchen's baking matrix. Shop orders for buns are summed per shop with a
 * running total, cancelled orders are listed apart, and both the day filter and Sync load from the
 * server again. Orders appended to stub state after the screen has loaded only appear after such a
 * reload. Printing is checked through the shadows named in `@Config`. `CapturingWebView.loaded`
 * keeps the pages loaded for printing, and `RecordingPrintManager` keeps each job's name and media
 * size plus its orientation. These lists outlive a single test, so the print test clears them
 * first.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bakerystub.Order
import bakerystub.OrderLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// A phone-sized screen, so the matrix rows and the cancelled-orders card fit below the filters.
@Config(qualifiers = "w411dp-h891dp", shadows = [CapturingWebView::class, RecordingPrintManager::class])
class BakingMatrixTest : AppTestBase() {
    /** A supply order of buns from a shop to the bakery kitchen (production1, id 11). */
    private fun bunsOrder(shopId: Int, qty: Double, date: String, status: String = "pending", reason: String? = null) {
        val s = stub.state
        // `first` throws if the seed has no item named Buns.
        val buns = s.items.first { it.name == "Buns" }
        // Each call bumps `orderSeq`, so the third order placed in a test is ORD-3. The amount is
        // qty times the bun's default price, and the order has a single Buns line with the
        // quantity. `cancelledAt` is set only when the status is cancelled, while the reason is
        // stored for any status.
        s.orders += Order(id = stub.nextId(), orderNumber = "ORD-${++s.orderSeq}", shopId = shopId, productionId = 11,
            status = status, orderDate = date, createdAt = "$date 07:30:00", totalAmount = qty * buns.defaultPrice,
            orderedBy = shopId, cancelReason = reason, cancelledAt = if (status == "cancelled") "$date 08:00:00" else null,
            items = mutableListOf(OrderLine(stub.nextId(), buns.id, buns.name, buns.unit, buns.defaultPrice, buns.gstPercent, qty)))
    }

    /**
     * Counts exact-text nodes, so a longer label that merely contains [text] is not counted.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun openMatrix() {
        launch("production1")
        // ProductionHome's tile (built in the kitchen area) opens this screen.
        waitForText("Baking Matrix")
        clickText("Baking Matrix")
    }

    @Test
    fun todaysBunsAreSplitPerShopCancelledOrdersListedApartAndYesterdayShowsItsOwnDay() {
        val today = stub.todayStr()
        val yesterday = stub.today().minusDays(1).toString()
        // For today, 10 from shop 21 and 6 from shop 22 count. The cancelled 9 from shop 22 and
        // yesterday's 4 do not.
        bunsOrder(21, 10.0, today)
        bunsOrder(22, 6.0, today)
        bunsOrder(22, 9.0, today, "cancelled", "Shop closed early")
        bunsOrder(21, 4.0, yesterday)
        openMatrix()

        // 16 to bake: 10 under Anna Nagar, 6 under T Nagar (running 16); the cancelled 9 is not counted.
        waitForText("16 Pcs")
        compose.onNodeWithText("Anna Nagar").assertExists()
        compose.onNodeWithText("T Nagar Br").assertExists()
        compose.onNodeWithText("10").assertExists()
        // "Cum" is the running total across shops in column order: 10 after Anna Nagar, then 10 +
        // 6 = 16.
        compose.onNodeWithText("10 Cum").assertExists()
        compose.onNodeWithText("6").assertExists()
        compose.onNodeWithText("16 Cum").assertExists()
        // Two shops have live orders today; the cancelled order adds no third shop.
        compose.onNodeWithText("2 Shop Consolidated Orders").assertExists()
        compose.onNodeWithText("Cancelled Production Orders (1)", substring = true).assertExists()
        // The cancelled order was the third one placed, hence ORD-3.
        compose.onNodeWithText("#ORD-3 • T Nagar Branch").assertExists()
        compose.onNodeWithText("Shop closed early").assertExists()
        // "All Products" lists the kitchen's other products at zero; "Ordered Items" only what was ordered.
        compose.onNodeWithText("White Bread").assertExists()
        clickText("Ordered Items (1)")
        // After this filter only ordered products remain, so Buns appears once and the unordered
        // White Bread not at all.
        compose.waitUntil(20_000) { count("Buns") == 1 && count("White Bread") == 0 }

        clickText("Yesterday")
        // Yesterday holds only shop 21's order of 4, with no cancellations.
        waitForText("4 Pcs")
        compose.onNodeWithText("16 Pcs").assertDoesNotExist()
        compose.onNodeWithText("1 Shop Consolidated Orders").assertExists()
        compose.onNodeWithText("Cancelled Production Orders", substring = true).assertDoesNotExist()
    }

    @Test
    fun syncPicksUpNewOrdersAndThePrintDialogPrintsTheOverallShopMatrix() {
        bunsOrder(21, 10.0, stub.todayStr())
        bunsOrder(22, 6.0, stub.todayStr())
        // Cleared before launch so that `single()` below sees only this test's page.
        CapturingWebView.loaded.clear()
        RecordingPrintManager.jobs.clear()
        openMatrix()
        waitForText("16 Pcs")
        // This order is added after the first load, so the screen keeps 16 until Sync fetches
        // again, then shows 10 + 6 + 4 = 20.
        bunsOrder(21, 4.0, stub.todayStr())
        compose.onNodeWithContentDescription("Sync").performClick()
        waitForText("20 Pcs")
        compose.onNodeWithContentDescription("Print Options").performClick()
        waitForText("🖨️ Select Print Option")
        clickText("📊 OVERALL BAKING MATRIX")
        compose.waitForIdle()

        val page = CapturingWebView.loaded.single()
        val html = page.lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Anna Nagar Branch") && html.contains("T Nagar Branch"))
        assertTrue(html.contains("Central Bakery Kitchen"))
        // The Buns row must read 14 for Anna Nagar (10 + 4), then 6 for T Nagar, then 20 pcs in
        // all, in that order. `DOT_MATCHES_ALL` lets the lazy gaps span line breaks.
        assertTrue(Regex("Buns</strong>.*?>14</td>.*?>6</td>.*?20 pcs</td>", RegexOption.DOT_MATCHES_ALL).containsMatchIn(html))
        // The print job is checked only after the page has been told it finished loading.
        page.finishLoading()
        // Exactly one job, named after the stub's today and sized A4.
        assertEquals(listOf("Shop_Matrix_${stub.todayStr()}" to "ISO_A4"), RecordingPrintManager.jobs)
        assertTrue(RecordingPrintManager.landscape.single())
    }
}
