/*
 * Checks printing and sharing. Receipts and kitchen order tickets go as plain text to a saved
 * Bluetooth printer, or else as HTML through a WebView and Android's print service, and receipts
 * and orders can be shared. Two shadows, installed for this class by its Config, record every HTML
 * page loaded into a WebView and every print job. They keep these in companion-object lists that
 * outlive a single test, so tests clear them before acting. printToPairedPrinter sets up the
 * printer and returns the bytes the app wrote; an empty loaded list then shows the HTML path was
 * not taken.
 */
package com.galrira.bakerymaster

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galrira.bakerymaster.data.model.RetailSale
import com.galrira.bakerymaster.data.model.RetailSaleItem
import com.galrira.bakerymaster.ui.common.KitchenSlipPrinter
import com.galrira.bakerymaster.util.PrinterManager
import com.galrira.bakerymaster.util.ShareUtils
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.UUID
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Keeps every WebView that loads HTML, so a test can read the page; its load finishes on the main looper. */
@Implements(WebView::class)
class CapturingWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        // Page-load callbacks are requested before delegating so the app's WebView client sees the
        // load succeed. The view is stored only after super has kept the data that tests read
        // through lastLoadDataWithBaseURL.
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        loaded += this
    }

    /**
     * Idling the main looper runs the work queued behind the load. In the receipt test, this is
     * what records the print job.
     */
    fun finishLoading() = shadowOf(Looper.getMainLooper()).idle()

    companion object { val loaded = mutableListOf<CapturingWebView>() }
}

/** The print service of the device: records each job's name, paper and orientation. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
        // Each job records its name and media size id; the id is null when no attributes came.
        jobs += printJobName to attributes?.mediaSize?.id
        // A null media size does not equal false, so it is recorded as not landscape.
        landscape += attributes?.mediaSize?.isPortrait == false
        // The app gets no PrintJob back, and nothing is printed.
        return null
    }

    companion object {
        val jobs = mutableListOf<Pair<String, String?>>()
        val landscape = mutableListOf<Boolean>()
    }
}

@Config(shadows = [CapturingWebView::class, RecordingPrintManager::class])
class PrintingTest : AppTestBase() {
    /**
     * The totals agree: 30 + 600 = 630, and 31.5 tax on top gives 661.5. The checks expect these
     * with two decimals.
     */
    private val sale = RetailSale(
        shopName = "Anna Nagar Branch", shopAddress = "12 Main Road", billNumber = "BILL-7", saleDate = "2025-01-15",
        paymentMethod = "upi", createdAt = "2025-01-15 10:42:00", subtotal = 630.0, taxAmount = 31.5, grandTotal = 661.5,
        items = listOf(RetailSaleItem(itemName = "Buns", quantity = 3.0, unitPrice = 10.0, totalPrice = 30.0),
            RetailSaleItem(itemName = "Black Forest Cake", unit = "kg", quantity = 1.0, unitPrice = 600.0, totalPrice = 600.0))
    )

    /** Pairs and saves an 80 mm printer, runs [print], and returns what the app wrote to the printer's socket. */
    private fun printToPairedPrinter(print: () -> Unit): ByteArray {
        val app = context as Application
        // Connect and scan permissions are granted and the adapter is enabled so the app can list
        // bonded devices and open a socket.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        shadowOf(device).setName("TP-80 Printer")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // single requires exactly one bonded device. It is saved with the 80mm width, which sets
        // the receipt's line length.
        val paired = PrinterManager.getPairedBluetoothDevices(app).single()
        PrinterManager.savePrinter(app, paired.name, paired.mac, "80mm")

        // The stand-in printer: whatever the app writes to the socket, read on another thread.
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val out = ByteArrayOutputStream()
        // copyTo blocks until the sink ends, so it runs on its own thread while print runs on this
        // one. join waits at most 5 seconds, and whatever was read by then is returned.
        val reader = thread { shadowOf(socket).outputStreamSink.copyTo(out) }
        // Clearing here means any page found later came from this print.
        CapturingWebView.loaded.clear()
        print()
        reader.join(5_000)
        return out.toByteArray()
    }

    @Test
    fun receiptGoesAsEscPosTextToThePairedPrinterAt80mm() {
        val bytes = printToPairedPrinter { KitchenSlipPrinter.printRetailReceipt(context, sale) }
        // The stream must start with these two bytes, ahead of any text.
        assertEquals(listOf<Byte>(0x1B, 0x40), bytes.take(2))
        val lines = String(bytes, Charsets.US_ASCII).lines()
        assertTrue(lines.contains("=".repeat(48)))
        // Splitting on runs of spaces leaves four columns: name, quantity, price and total, with 3
        // × 10.00 = 30.00.
        val buns = lines.single { it.startsWith("Buns") }.split(Regex(" +"))
        assertEquals(listOf("Buns", "3", "10.00", "30.00"), buns)
        // The cake's name contains spaces, so its line is checked by its ending instead.
        assertTrue(lines.any { it.startsWith("Black Forest Cake") && it.trimEnd().endsWith("1   600.00   600.00") })
        assertTrue(lines.any { it.startsWith("Sub Total") && it.endsWith("630.00") })
        assertTrue(lines.any { it.startsWith("GST / Tax") && it.endsWith("31.50") })
        assertTrue(lines.any { it.startsWith("NET PAYABLE") && it.endsWith("661.50") })
        // At 80 mm a line is 48 characters, the length of the = rule, and item and total lines
        // must fit within it.
        assertTrue(lines.filter { it.startsWith("Buns") || it.startsWith("NET") }.all { it.length <= 48 })
        assertTrue(CapturingWebView.loaded.isEmpty())
    }

    @Test
    fun kitchenPrintsTheKotOnTheSavedPrinterWithTheSentQuantities() {
        val order = stub.supplyOrder(11, stub.today(), 41 to 12.0, 42 to 7.0, 44 to 3.0, status = "dispatched")
        // White bread sends 5 of its 7, while every other line sends its full ordered quantity.
        order.items.forEach { it.fulfilledQuantity = if (it.itemId == 42) 5.0 else it.quantity }
        openProductionOrders()
        waitForText("Print KOT")
        val text = String(printToPairedPrinter { compose.onNodeWithText("Print KOT").performScrollTo().performClick() }, Charsets.US_ASCII)
        assertTrue(text.contains("KITCHEN ORDER TICKET (KOT)"))
        // The KOT line shows ordered then sent quantity. The two-word name splits into two tokens
        // ahead of 7 and 5.
        assertEquals(listOf("White", "Bread", "7", "5"), text.lines().single { it.startsWith("White Bread") }.split(Regex(" +")))
        assertTrue(CapturingWebView.loaded.isEmpty())
    }

    @Test
    fun kotPrintedWhilePreparingShowsTheOrderedQuantities() {
        // This test saves no printer, so the KOT takes the HTML path.
        stub.supplyOrder(11, stub.today(), 41 to 12.0, 42 to 7.0, 44 to 3.0)
        openProductionOrders()
        waitForText("Start Preparing")
        clickText("Start Preparing")
        waitForText("Dispatch")
        // Cleared after Start Preparing so the single page loaded afterwards is the KOT.
        CapturingWebView.loaded.clear()
        compose.onNodeWithText("Print KOT").performScrollTo().performClick()
        val html = CapturingWebView.loaded.single().lastLoadDataWithBaseURL.data
        // While preparing, the KOT shows ordered quantities with their units. Each of the three
        // lines is marked as a match, and none is flagged as out of stock.
        assertTrue(html.contains("12.0 <small>pcs</small><br>") && html.contains("3.0 <small>pack</small><br>"))
        assertEquals(3, Regex("✓ Match").findAll(html).count())
        assertFalse(html.contains("NO STOCK"))
    }

    @Test
    fun withoutAPrinterTheReceiptHtmlIsPrintedThroughAWebView() {
        CapturingWebView.loaded.clear()
        // Both recorders are cleared because their companion lists keep entries from earlier
        // tests.
        RecordingPrintManager.jobs.clear()
        KitchenSlipPrinter.printRetailReceipt(context, sale)
        val page = CapturingWebView.loaded.single()
        val html = page.lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<h2>Anna Nagar Branch</h2><p>12 Main Road</p>"))
        assertTrue(Regex("Buns</td>\\s*<td[^>]*>3</td>\\s*<td[^>]*>10.00</td>\\s*<td[^>]*>30.00</td>\\s*</tr>").containsMatchIn(html))
        assertTrue(html.contains("661.50"))
        // The job appears only after the looper runs. It is named after the bill and uses the 80
        // mm thermal media size.
        page.finishLoading()
        assertEquals(listOf("Receipt_BILL-7" to "Thermal_80mm"), RecordingPrintManager.jobs)
    }

    @Test
    fun sharesOpenWhatsAppWithAPhoneElseTheChooser() {
        launch()
        // launch sets scenario. Intents started from the activity queue on its shadow, and
        // nextStartedActivity takes them in order.
        scenario!!.onActivity { activity ->
            ShareUtils.shareReceiptToWhatsApp(activity, "BILL-7", "Anna Nagar Branch", "98765 43210", "Buns x3 = 30.00", 661.5, "2025-01-15")
            val chat = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, chat.action)
            assertEquals("api.whatsapp.com", chat.data!!.host)
            // The phone 98765 43210 becomes 919876543210: the space is removed and 91 is put in
            // front.
            assertEquals("919876543210", chat.data!!.getQueryParameter("phone"))
            // Everything after text= in the query is decoded as the message.
            val text = URLDecoder.decode(chat.data!!.encodedQuery!!.substringAfter("text="), "UTF-8")
            assertTrue(text.contains("#BILL-7") && text.contains("Buns x3 = 30.00") && text.contains("661.50"))

            // With a null phone there is no chat to open. The share instead goes to a chooser
            // wrapping an ACTION_SEND that carries the order text.
            ShareUtils.shareKitchenOrderToWhatsApp(activity, "ORD-5", "Anna Nagar Branch", "Central Bakery Kitchen", null, "Buns x10", 100.0, "Before 7 am")
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // EXTRA_INTENT is read with the untyped getter, which is deprecated, hence the
            // suppression.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            val order = send.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(order.contains("#ORD-5") && order.contains("Buns x10") && order.contains("Before 7 am"))
        }
    }
}
