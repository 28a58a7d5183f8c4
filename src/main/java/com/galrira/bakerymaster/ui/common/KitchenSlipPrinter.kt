/*
 * Turns retail sales, kitchen orders and baking matrices into printable documents in one of two
 * forms: fixed-width plain text sent to a saved Bluetooth thermal printer, or complete HTML pages
 * loaded into an off-screen WebView that is handed to a dedicated WebViewClient. Each entry point
 * except the per-shop matrix reads the saved paper size and printer address. When thermal output
 * is asked for and an address exists, it tries the text path first and falls back to HTML when
 * that send reports failure or no address is saved. The text builders size every line to 32 or 48
 * columns from the paper size, while the HTML builders splice data into inline-styled templates.
 * Ordered versus fulfilled quantities follow one rule across the KOT and dispatch output, dispatch
 * totals are grouped into GST slabs held in the nested breakdown class, and the shared
 * DecimalFormat is the only property the object keeps.
 */
package com.galrira.bakerymaster.ui.common

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import com.galrira.bakerymaster.data.model.BakingMatrixItem
import com.galrira.bakerymaster.data.model.KitchenOrder
import com.galrira.bakerymaster.data.model.RetailSale
import com.galrira.bakerymaster.data.model.TaggedShopHeader
import com.galrira.bakerymaster.util.PrinterManager
import java.text.DecimalFormat
import java.util.Locale

/**
 * Holds no per-call state. Every print or build call works only from its arguments plus the saved
 * printer settings, so calls for different documents do not affect each other's output.
 */
object KitchenSlipPrinter {
    /**
     * Two fixed decimals with digit grouping. For example, 1234.5 becomes "1,234.50" in an English
     * locale. The grouping and decimal symbols come from the default locale when the object is
     * first initialised, and this format is used only by the HTML builders, not the thermal text.
     */
    private val df = DecimalFormat("#,##0.00")

    /**
     * Prints one retail bill. With isThermal true it tries plain text over Bluetooth and stops
     * there after a successful send; otherwise it shows a toast explaining why and renders the
     * narrow receipt HTML. With isThermal false it skips Bluetooth and renders the A4 invoice HTML
     * with its own client.
     */
    fun printRetailReceipt(context: Context, sale: RetailSale, isThermal: Boolean = true) {
        // Read once up front because both the Bluetooth text width and the thermal WebView client
        // depend on it. The same value is also shown in the success toast.
        val savedPaperSize = PrinterManager.getSavedPaperSize(context)

        if (isThermal) {
            // The saved address is only checked for presence here; connecting to it is left to
            // PrinterManager inside the print call.
            val savedMac = PrinterManager.getSavedPrinterMac(context)
            // A null or blank saved address means no printer has been configured. The Bluetooth
            // attempt is then skipped, and a long tip toast is shown before falling through to the
            // HTML receipt.
            if (!savedMac.isNullOrBlank()) {
                val textOutput = buildThermalRetailReceiptText(sale, savedPaperSize)
                // The returned result carries a success flag and a message. On failure, the
                // message is reused as the start of the fallback toast, so the user sees why the
                // spooler is opening.
                val result = PrinterManager.printBluetoothReceipt(context, textOutput)
                if (result.success) {
                    Toast.makeText(context, "✓ Bill printed to Bluetooth Thermal ($savedPaperSize)!", Toast.LENGTH_SHORT).show()
                    // This early return is what keeps a successful Bluetooth print from also
                    // building and loading the HTML receipt below.
                    return
                } else {
                    // A failed send does not return, so control continues to the WebView fallback
                    // after this toast.
                    Toast.makeText(context, "${result.message}. Opening Print Spooler...", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "ℹ️ Tip: Configure Bluetooth Printer in Settings for 1-tap instant thermal printing.", Toast.LENGTH_LONG).show()
            }

            // Reached after a failed Bluetooth send or when no printer is saved. The WebView is
            // created from the given context and is not added to any layout here. Android requires
            // WebView to be created on the main thread, so this entry point has to be called from
            // it.
            val webView = WebView(context)
            val html = buildThermalReceiptHtml(sale)
            // The client is attached before loading so it is in place for the page's load events.
            // It receives the WebView itself, the sale and the saved paper size.
            webView.webViewClient = RetailReceiptThermalWebViewClient(context, webView, sale, savedPaperSize)
            // Inline HTML with a null base URL means the page has no web origin; everything it
            // shows comes from the string built above.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {
            // Non-thermal path: there is no Bluetooth attempt and no toast. The A4 invoice page is
            // loaded straight away with its own client, which is not given the paper size.
            val webView = WebView(context)
            val html = buildA4InvoiceHtml(sale)
            webView.webViewClient = RetailReceiptA4WebViewClient(context, webView, sale)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * Same flow as the retail receipt, but for a kitchen order ticket. Here isThermal defaults to
     * false, so callers get the A4 HTML ticket unless they ask for thermal output explicitly.
     */
    fun printKotSlip(context: Context, order: KitchenOrder, isThermal: Boolean = false) {
        val savedPaperSize = PrinterManager.getSavedPaperSize(context)

        // Thermal path: Bluetooth text first, then the HTML ticket through the thermal client if
        // the send fails or no printer is saved.
        if (isThermal) {
            val savedMac = PrinterManager.getSavedPrinterMac(context)
            if (!savedMac.isNullOrBlank()) {
                // The text ticket is sized from the saved paper size, so 80mm printers get the
                // 48-column layout and anything else gets 32 columns.
                val textOutput = buildThermalKotSlipText(order, savedPaperSize)
                val result = PrinterManager.printBluetoothReceipt(context, textOutput)
                if (result.success) {
                    Toast.makeText(context, "✓ KOT sent to Bluetooth Thermal ($savedPaperSize)!", Toast.LENGTH_SHORT).show()
                    // Returning here prevents the HTML fallback after a successful Bluetooth send.
                    return
                } else {
                    Toast.makeText(context, "${result.message}. Opening Print Spooler...", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "ℹ️ Tip: Configure Bluetooth Printer in Settings for 1-tap instant thermal printing.", Toast.LENGTH_LONG).show()
            }

            val webView = WebView(context)
            // Both branches build the KOT HTML through the same builder. Only the WebViewClient
            // differs, and only the thermal client is given the paper size.
            val html = buildKotHtml(order, isThermal = true)
            webView.webViewClient = KotSlipThermalWebViewClient(context, webView, order, savedPaperSize)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {
            val webView = WebView(context)
            val html = buildKotHtml(order, isThermal = false)
            webView.webViewClient = KotSlipWebViewClient(context, webView, order)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * Prints the day's total bake list. Unlike the other entry points, a failed Bluetooth send or
     * a missing printer shows no toast at all; control simply falls through to the A4 HTML sheet.
     * That sheet is also the only path when isThermal is false, which is the default.
     */
    fun printConsolidatedMasterSheet(
        context: Context,
        date: String,
        matrix: List<BakingMatrixItem>,
        kitchenName: String = "Central Bakery Kitchen",
        isThermal: Boolean = false
    ) {
        val savedPaperSize = PrinterManager.getSavedPaperSize(context)

        // Only a successful Bluetooth send ends the call early; every other outcome reaches the
        // shared WebView code below.
        if (isThermal) {
            val savedMac = PrinterManager.getSavedPrinterMac(context)
            if (!savedMac.isNullOrBlank()) {
                // The text version lists only items with a positive requirement, the same filter
                // the HTML sheet applies.
                val textOutput = buildThermalConsolidatedSheetText(date, matrix, kitchenName, savedPaperSize)
                val result = PrinterManager.printBluetoothReceipt(context, textOutput)
                if (result.success) {
                    Toast.makeText(context, "✓ Master Sheet sent to Bluetooth Printer ($savedPaperSize)!", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }

        // Shared fallback for every case except a successful Bluetooth send. The sheet client
        // receives the date but not the paper size.
        val webView = WebView(context)
        val html = buildConsolidatedSheetHtml(date, matrix, kitchenName)
        webView.webViewClient = ConsolidatedMasterSheetWebViewClient(context, webView, date)
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /**
     * Always produces HTML. The per-shop distribution matrix has no thermal text form and no
     * Bluetooth attempt, and isThermal is not a parameter here.
     */
    fun printOverallBakingMatrix(
        context: Context,
        date: String,
        matrix: List<BakingMatrixItem>,
        shops: List<TaggedShopHeader>,
        kitchenName: String = "Central Bakery Kitchen"
    ) {
        val webView = WebView(context)
        val html = buildOverallBakingMatrixHtml(date, matrix, shops, kitchenName)
        // The client is given the date along with the WebView, matching the consolidated sheet's
        // client signature.
        webView.webViewClient = OverallBakingMatrixWebViewClient(context, webView, date)
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /**
     * Builds the narrow receipt page used when Bluetooth printing is unavailable: a monospace
     * layout capped at 280px wide. Item rows, an optional customer line and conditional discount
     * and tax lines are spliced verbatim into one template.
     */
    private fun buildThermalReceiptHtml(sale: RetailSale): String {
        val rowsHtml = java.lang.StringBuilder()
        for (item in sale.items) {
            // Whole quantities print without decimals, tested by the remainder of division by one.
            // For example, 2.0 gives "2", while 1.5 stays "1.5" using Kotlin's default Double
            // text.
            val qStr = if (item.quantity % 1.0 == 0.0) item.quantity.toInt().toString() else item.quantity.toString()
            // Each row shows the name in bold and the rate and line total through df. The line
            // total is taken from the item as stored and is not recomputed from quantity times
            // rate.
            rowsHtml.append("""
                <tr>
                    <td style="padding:2px 0; font-weight:bold;">${item.itemName}</td>
                    <td style="text-align:center; padding:2px 0;">$qStr</td>
                    <td style="text-align:right; padding:2px 0;">${df.format(item.unitPrice)}</td>
                    <td style="text-align:right; font-weight:bold; padding:2px 0;">${df.format(item.totalPrice)}</td>
                </tr>""".trimIndent())
        }

        // The customer block appears only when the name is non-blank. The phone is appended in
        // parentheses only when it is also non-blank, so a phone with no name is never printed.
        val customerHtml = if (!sale.customerName.isNullOrBlank()) {
            "<div style='margin-top:2px;'>Cust: <strong>${sale.customerName}</strong> ${if (!sale.customerPhone.isNullOrBlank()) "(${sale.customerPhone})" else ""}</div>"
        } else ""

        // The shop address falls back to a fixed outlet line only when shopAddress is null, so a
        // blank address prints an empty paragraph. The time is the last eight characters of
        // createdAt, and discount and tax rows appear only when they are above zero. The net
        // payable is grandTotal as stored, not recomputed from the lines.
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                * { box-sizing: border-box; margin: 0; padding: 0; }
                body { font-family: 'Courier New', Courier, monospace; font-size: 12px; color: #000; padding: 6px; }
                .receipt { width: 100%; max-width: 280px; margin: 0 auto; }
                .header { text-align: center; border-bottom: 1px dashed #000; padding-bottom: 6px; margin-bottom: 6px; }
                .header h2 { font-size: 16px; font-weight: 900; text-transform: uppercase; margin-bottom: 2px; }
                .header p { font-size: 11px; line-height: 1.2; text-align: center; }
                .info { font-size: 11px; border-bottom: 1px dashed #000; padding-bottom: 6px; margin-bottom: 6px; line-height: 1.3; }
                table { width: 100%; border-collapse: collapse; font-size: 12px; margin-bottom: 6px; }
                th { border-top: 1px solid #000; border-bottom: 1px solid #000; padding: 3px 0; text-align: left; }
                .totals { border-top: 1px dashed #000; padding-top: 4px; font-size: 12px; line-height: 1.4; }
                .grand { font-size: 14px; font-weight: 900; border-top: 1px solid #000; border-bottom: 1px solid #000; padding: 3px 0; margin: 3px 0; }
                .footer { text-align: center; margin-top: 6px; padding-top: 4px; border-top: 1px dashed #000; font-size: 10px; }
            </style>
        </head>
        <body>
            <div class="receipt">
                <div class="header">
                    <h2>${sale.shopName}</h2><p>${sale.shopAddress ?: "Bakery Master Retail Outlet"}</p>${if (sale.shopPhone.isNullOrBlank()) "" else "<p>Phone: ${sale.shopPhone}</p>"}
                </div>
                <div class="info">
                    <div style="display:flex; justify-content:space-between;">
                        <span>Bill #: <strong>${sale.billNumber}</strong></span>
                        <span>Date: ${sale.saleDate}</span>
                    </div>
                    <div style="display:flex; justify-content:space-between;">
                        <span>Pay: <strong>${sale.paymentMethod.uppercase()}</strong></span>
                        <span>Time: ${sale.createdAt?.takeLast(8) ?: ""}</span>
                    </div>
                    $customerHtml
                </div>
                <table>
                    <thead>
                        <tr>
                            <th>Item</th>
                            <th style="text-align:center;">Qty</th>
                            <th style="text-align:right;">Rate</th>
                            <th style="text-align:right;">Total</th>
                        </tr>
                    </thead>
                    <tbody>$rowsHtml</tbody>
                </table>
                <div class="totals">
                    <div style="display:flex; justify-content:space-between;">
                        <span>Sub Total:</span>
                        <span>₹${df.format(sale.subtotal)}</span>
                    </div>
                    ${if (sale.discountAmount > 0) """<div style='display:flex; justify-content:space-between;'><span>Discount:</span><span>- ₹${df.format(sale.discountAmount)}</span></div>""" else ""}${if (sale.taxAmount > 0) """<div style='display:flex; justify-content:space-between;'><span>GST / Tax:</span><span>+ ₹${df.format(sale.taxAmount)}</span></div>""" else ""}
                    <div class="grand" style="display:flex; justify-content:space-between;">
                        <span>NET PAYABLE:</span>
                        <span>₹${df.format(sale.grandTotal)}</span>
                    </div>
                </div>
                <div class="footer">
                    <p>*** THANK YOU FOR VISITING! ***</p>
                    <p>Fresh Bakery Delights Everyday</p>
                </div>
            </div>
        </body>
        </html>
        """.trimIndent()
    }

    /**
     * The same sale data laid out as a bordered invoice up to 750px wide. It adds a serial-number
     * column and prints each item's unit next to its quantity.
     */
    private fun buildA4InvoiceHtml(sale: RetailSale): String {
        val rowsHtml = java.lang.StringBuilder()
        // Serial numbers are 1-based positions in sale.items, so the first item shows 1.
        for ((index, item) in sale.items.withIndex()) {
            // Same whole-number rule as the thermal receipt: 3.0 prints "3", 0.25 prints "0.25".
            val qStr = if (item.quantity % 1.0 == 0.0) item.quantity.toInt().toString() else item.quantity.toString()
            rowsHtml.append("""
                <tr>
                    <td style="padding:8px; border:1px solid #e2e8f0; text-align:center;">${index + 1}</td>
                    <td style="padding:8px; border:1px solid #e2e8f0;"><strong>${item.itemName}</strong></td>
                    <td style="padding:8px; border:1px solid #e2e8f0; text-align:center;">$qStr ${item.unit}</td>
                    <td style="padding:8px; border:1px solid #e2e8f0; text-align:right;">₹${df.format(item.unitPrice)}</td>
                    <td style="padding:8px; border:1px solid #e2e8f0; text-align:right; font-weight:bold;">₹${df.format(item.totalPrice)}</td>
                </tr>""".trimIndent())
        }

        // Same customer rule as the thermal page: the block needs a non-blank name, and the phone
        // shows only alongside it.
        val customerHtml = if (!sale.customerName.isNullOrBlank()) {
            "<div style='background:#f8fafc; padding:8px 12px; border:1px solid #e2e8f0; border-radius:6px; font-size:12px; margin-bottom:12px;'><strong>Customer:</strong> ${sale.customerName} ${if (!sale.customerPhone.isNullOrBlank()) "(${sale.customerPhone})" else ""}</div>"
        } else ""

        // Unlike the thermal page, this template has no time-of-sale line. The address still falls
        // back only on null, and discount and tax rows still need positive amounts.
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                body { font-family: sans-serif; padding: 24px; color: #1e293b; }
                .invoice { width: 100%; max-width: 750px; margin: auto; border: 1px solid #cbd5e1; padding: 24px; border-radius: 8px; }
                .header { display: flex; justify-content: space-between; border-bottom: 2px solid #8b4513; padding-bottom: 14px; margin-bottom: 16px; }
                table { width: 100%; border-collapse: collapse; margin-top: 14px; margin-bottom: 16px; font-size: 13px; }
                th { background: #f8fafc; border: 1px solid #cbd5e1; padding: 8px; font-size: 12px; text-align: left; }
            </style>
        </head>
        <body>
            <div class="invoice">
                <div class="header">
                    <div>
                        <h2 style="margin:0; color:#8b4513; text-transform:uppercase;">${sale.shopName}</h2>
                        <div style="font-size:12px; color:#64748b; margin-top:2px;">${sale.shopAddress ?: "Bakery Outlet"}</div>
                        ${if (!sale.shopPhone.isNullOrBlank()) "<div style='font-size:12px; color:#64748b;'>Phone: ${sale.shopPhone}</div>" else ""}
                    </div>
                    <div style="text-align:right;">
                        <span style="background:#fef3c7; color:#b45309; padding:3px 8px; border-radius:4px; font-size:11px; font-weight:bold;">RETAIL TAX INVOICE</span>
                        <h3 style="margin:4px 0 0 0;">Bill #: ${sale.billNumber}</h3>
                        <div style="font-size:12px; color:#64748b;">Date: ${sale.saleDate}</div>
                        <div style="font-size:12px; color:#64748b;">Pay: <strong>${sale.paymentMethod.uppercase()}</strong></div>
                    </div>
                </div>
                $customerHtml
                <table>
                    <thead>
                        <tr>
                            <th style="width:30px; text-align:center;">#</th>
                            <th>Item Description</th>
                            <th style="width:100px; text-align:center;">Quantity</th>
                            <th style="width:100px; text-align:right;">Unit Rate</th>
                            <th style="width:110px; text-align:right;">Amount</th>
                        </tr>
                    </thead>
                    <tbody>$rowsHtml</tbody>
                </table>
                <div style="display:flex; justify-content:flex-end;">
                    <div style="width:240px; background:#f8fafc; border:1px solid #e2e8f0; border-radius:6px; padding:12px; font-size:13px;">
                        <div style="display:flex; justify-content:space-between; margin-bottom:4px;"><span>Sub Total:</span><strong>₹${df.format(sale.subtotal)}</strong></div>
                        ${if (sale.discountAmount > 0) """<div style='display:flex; justify-content:space-between; margin-bottom:4px; color:#dc2626;'><span>Discount:</span><strong>- ₹${df.format(sale.discountAmount)}</strong></div>""" else ""}${if (sale.taxAmount > 0) """<div style='display:flex; justify-content:space-between; margin-bottom:4px; color:#0284c7;'><span>GST / Tax:</span><strong>+ ₹${df.format(sale.taxAmount)}</strong></div>""" else ""}
                        <div style="display:flex; justify-content:space-between; padding-top:6px; border-top:2px solid #cbd5e1; font-weight:bold; font-size:15px; color:#8b4513;"><span>Net Payable:</span><span>₹${df.format(sale.grandTotal)}</span></div>
                    </div>
                </div>
                <div style="margin-top:24px; text-align:center; font-size:11px; color:#64748b; border-top:1px solid #e2e8f0; padding-top:12px;">
                    <p>Thank you for your visit! Fresh bakery products prepared every day.</p>
                </div>
            </div>
        </body>
        </html>
        """.trimIndent()
    }

    /**
     * Builds the kitchen order ticket page. Each row shows the ordered quantity, the effective
     * fulfilled quantity and a short, extra, match or no-stock tag. The footer sums both columns
     * over every item, and a tick box is left for the baker.
     */
    private fun buildKotHtml(order: KitchenOrder, isThermal: Boolean = false): String {
        var totalOrdered = 0.0
        var totalFulfilled = 0.0
        val rowsHtml = java.lang.StringBuilder()
        for ((index, item) in order.items.withIndex()) {
            // The ordered quantity is printed with its raw Double text, so 10 units appear as
            // "10.0".
            val ordQty = item.quantity
            // Any status other than "pending" means the fulfilled quantity is final
            val baseIsDispatched = order.status.lowercase() != "pending"
            // A dispatched line with exactly 0.0 fulfilled is treated as out of stock rather than
            // short, and gets its own red tag below.
            val isNoStockDispatch = baseIsDispatched && item.fulfilledQuantity == 0.0
            // Pending orders use the recorded fulfilled amount only once it is above zero;
            // otherwise the ordered amount is assumed. For example, pending with ordered 10 and
            // fulfilled 0 gives 10 and a Match tag, while dispatched with fulfilled 8 gives 8 and
            // "Short: -2.0".
            val fillQty = if (baseIsDispatched || item.fulfilledQuantity > 0.0) {
                item.fulfilledQuantity
            } else {
                ordQty
            }

            // Both totals add raw Doubles and are printed with Kotlin's default Double text, so
            // twelve units show as "12.0". The fulfilled total uses the effective quantity chosen
            // above.
            totalOrdered += ordQty
            totalFulfilled += fillQty

            // Rounded to three decimals, so fractional quantities print their real difference.
            val diff = Math.round((fillQty - ordQty) * 1000.0) / 1000.0
            // No-stock is tested before the sign of diff, so a dispatched zero line shows NO STOCK
            // rather than a shortfall, even though its diff is negative. For the rounding,
            // fulfilled 2.3 against ordered 2.0 gives a raw difference of about
            // 0.29999999999999982, which scaled, rounded and divided back becomes 0.3 and prints
            // "+0.3 Extra".
            val diffHtml = if (isNoStockDispatch) {
                "<span style='color:#dc2626; font-size:11px; font-weight:bold;'>❌ NO STOCK (0)</span>"
            } else if (diff < 0) {
                "<span style='color:#d97706; font-size:11px; font-weight:bold;'>Short: $diff</span>"
            } else if (diff > 0) {
                "<span style='color:#0284c7; font-size:11px; font-weight:bold;'>+$diff Extra</span>"
            } else {
                "<span style='color:#16a34a; font-size:11px;'>✓ Match</span>"
            }

            // The last cell is an empty bracket for a hand tick. Production notes render under the
            // name only when non-blank, and the unit follows both the ordered and fulfilled
            // numbers.
            rowsHtml.append("""
                <tr>
                    <td style="padding:6px 4px; border-bottom:1px solid #e2e8f0; text-align:center;">${index + 1}</td>
                    <td style="padding:6px 4px; border-bottom:1px solid #e2e8f0;">
                        <strong style="color:#0f172a; font-size:13px;">${item.itemName}</strong>
                        ${if (item.productionNotes.isNotBlank()) "<div style='color:#d97706; font-size:10px;'>Note: ${item.productionNotes}</div>" else ""}
                    </td>
                    <td style="padding:6px 4px; border-bottom:1px solid #e2e8f0; text-align:center; font-weight:bold; font-size:13px;">$ordQty <small>${item.unit}</small></td>
                    <td style="padding:6px 4px; border-bottom:1px solid #e2e8f0; text-align:center; font-weight:bold; color:#2563eb; font-size:13px;">$fillQty <small>${item.unit}</small><br>$diffHtml</td>
                    <td style="padding:6px 4px; border-bottom:1px solid #e2e8f0; text-align:center; color:#cbd5e1; font-size:16px;">[ &nbsp; ]</td>
                </tr>
            """.trimIndent())
        }

        // The status badge is the raw status uppercased, and the shop phone falls back to an empty
        // string on null. The shop-note block appears only for non-blank notes, and the two
        // signature lines are always printed.
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                body { font-family: sans-serif; padding: 16px; color: #1e293b; font-size: 12px; }
                .ticket { max-width: 650px; margin: auto; border: 1px solid #cbd5e1; padding: 16px; border-radius: 8px; }
                .header { text-align: center; border-bottom: 2px dashed #94a3b8; padding-bottom: 10px; margin-bottom: 10px; }
                .badge { background: #0284c7; color: white; padding: 3px 8px; border-radius: 4px; font-weight: bold; font-size: 11px; }
                table { width: 100%; border-collapse: collapse; margin-top: 8px; }
                th { background: #f1f5f9; padding: 6px 4px; font-size: 11px; text-align: left; text-transform: uppercase; border-bottom: 2px solid #cbd5e1; }
                .signs { display: flex; justify-content: space-between; margin-top: 24px; border-top: 2px dashed #94a3b8; padding-top: 12px; font-size: 11px; }
            </style>
        </head>
        <body>
            <div class="ticket">
                <div class="header">
                    <h2 style="margin:0; text-transform:uppercase; font-size:16px;">👨‍🍳 KITCHEN ORDER TICKET (KOT)</h2>
                    <span class="badge">${order.status.uppercase()}</span>
                </div>
                <div style="display:flex; justify-content:space-between; font-size:12px; margin-bottom:10px; background:#f8fafc; padding:8px; border-radius:6px;">
                    <div><strong>Order:</strong> #${order.orderNumber}<br><strong>Date:</strong> ${order.orderDate}</div>
                    <div style="text-align:right;"><strong>For Shop:</strong> <span style="font-weight:bold; color:#0f172a;">${order.shopName}</span><br><strong>Phone:</strong> ${order.shopPhone ?: ""}</div>
                </div>
                <table>
                    <thead>
                        <tr>
                            <th style="width:25px; text-align:center;">#</th>
                            <th>Bakery Item</th>
                            <th style="text-align:center;">Ordered</th>
                            <th style="text-align:center;">Fulfilled</th>
                            <th style="width:40px; text-align:center;">Done</th>
                        </tr>
                    </thead>
                    <tbody>$rowsHtml</tbody>
                    <tfoot>
                        <tr style="background:#f8fafc; font-weight:bold;">
                            <td colspan="2" style="padding:6px 4px; text-align:right;">Total Item Units:</td>
                            <td style="padding:6px 4px; text-align:center;">$totalOrdered</td>
                            <td style="padding:6px 4px; text-align:center; color:#2563eb;">$totalFulfilled</td>
                        </tr>
                    </tfoot>
                </table>
                ${if (!order.notes.isNullOrBlank()) "<div style='margin-top:10px; padding:6px; background:#fffdf5; border-left:3px solid #f59e0b; font-size:11px;'><strong>Shop Note:</strong> ${order.notes}</div>" else ""}
                <div class="signs">
                    <div>____________________________<br><strong>Master Baker (Prepared)</strong></div>
                    <div style="text-align:right;">____________________________<br><strong>Kitchen Dispatcher</strong></div>
                </div>
            </div>
        </body>
        </html>
        """.trimIndent()
    }

    /**
     * Lays out the items that need production on A4 portrait, at most 60 per page in two
     * side-by-side columns. Numbering continues across pages, each page repeats its header, and
     * the totals footer appears only on the last page. One signature block follows all pages.
     */
    private fun buildConsolidatedSheetHtml(date: String, matrix: List<BakingMatrixItem>, kitchenName: String): String {
        // Items with zero or negative totalRequired are dropped before totals, paging and
        // numbering, so serial numbers and counts cover active items only.
        val activeItems = matrix.filter { it.totalRequired > 0.0 }
        var grandTotalBake = 0.0
        // The grand sum is taken over every active item before paging, so the last page's footer
        // can report the whole day rather than one page.
        for (item in activeItems) {
            grandTotalBake += item.totalRequired
        }

        // Sixty items per page. The same 60 is written again in startIndex below, so the two must
        // change together or the numbering will not match the pages.
        val chunks = activeItems.chunked(60)
        // With no active items the page loop never runs, so the document holds only the signature
        // block. The value 1 here is then never printed, because no page header is produced.
        val totalPages = if (chunks.isEmpty()) 1 else chunks.size
        val pagesHtml = java.lang.StringBuilder()

        // Each chunk becomes one page block, with its own header, column titles and rows.
        for ((pageIndex, chunk) in chunks.withIndex()) {
            val chunkSize = chunk.size
            // The left column takes the extra item when the count is odd. For example, 7 items
            // give halfSize 4, pairing positions 0 with 4, 1 with 5 and 2 with 6, while row 3 gets
            // dashes on the right side.
            val halfSize = (chunkSize + 1) / 2
            // Numbering continues across pages: page index 0 starts at 1, and page index 1 starts
            // at 61.
            val startIndex = pageIndex * 60 + 1

            // Each row shows one item from the first half and one from the second half of the page
            val rowsHtml = java.lang.StringBuilder()
            // The loop runs halfSize times, so a full page of 60 items gives 30 rows, and the left
            // column covers chunk positions 0 to halfSize−1.
            for (i in 0 until halfSize) {
                val leftItem = chunk[i]
                val leftNumStr = (startIndex + i).toString()

                // Whole totals print bare and fractional ones keep Kotlin's Double text, so 12.0
                // gives "12" and 2.5 gives "2.5".
                val leftQty = if (leftItem.totalRequired % 1.0 == 0.0) {
                    leftItem.totalRequired.toInt().toString()
                } else {
                    leftItem.totalRequired.toString()
                }

                // The right partner sits exactly halfSize positions further on, so reading down
                // the left column and then down the right keeps the item order.
                val rightIndex = i + halfSize
                var rightHtml = ""
                // This check is false only on the last row of an odd-sized chunk.
                if (rightIndex < chunkSize) {
                    val rightItem = chunk[rightIndex]
                    val rightNum = (startIndex + rightIndex).toString()
                    val rightQty = if (rightItem.totalRequired % 1.0 == 0.0) {
                        rightItem.totalRequired.toInt().toString()
                    } else {
                        rightItem.totalRequired.toString()
                    }
                    rightHtml = """
                        <td style="padding:2.5px 4px; border:1px solid #475569; border-left:2px solid #0f172a; text-align:center; font-weight:800; font-size:8.5pt; background:#f8fafc; width:22px;">$rightNum</td>
                        <td style="padding:2.5px 5px; border:1px solid #475569; font-size:8.8pt; line-height:1.15;">
                            <strong>${rightItem.itemName}</strong> <span style="font-size:7.5pt; color:#475569;">(${rightItem.unit})</span>
                        </td>
                        <td style="padding:2.5px 5px; border:1px solid #475569; text-align:right; font-weight:900; font-size:9.5pt; white-space:nowrap;">
                            $rightQty ${rightItem.unit}</td>"""
                } else {
                    // The dash cells keep six cells in every row, so the table borders and the
                    // heavy centre divider stay aligned on the unpaired row.
                    rightHtml = """
                        <td style="padding:2.5px 4px; border:1px solid #475569; border-left:2px solid #0f172a; text-align:center; color:#94a3b8;">—</td>
                        <td style="padding:2.5px 5px; border:1px solid #475569; text-align:center; color:#94a3b8;">—</td>
                        <td style="padding:2.5px 5px; border:1px solid #475569; text-align:center; color:#94a3b8;">—</td>
                        """
                }

                rowsHtml.append("""
                    <tr>
                        <td style="padding:2.5px 4px; border:1px solid #475569; text-align:center; font-weight:800; font-size:8.5pt; background:#f8fafc; width:22px;">$leftNumStr</td>
                        <td style="padding:2.5px 5px; border:1px solid #475569; font-size:8.8pt; line-height:1.15;">
                            <strong>${leftItem.itemName}</strong> <span style="font-size:7.5pt; color:#475569;">(${leftItem.unit})</span>
                        </td>
                        <td style="padding:2.5px 5px; border:1px solid #475569; text-align:right; font-weight:900; font-size:9.5pt; white-space:nowrap;">
                            $leftQty ${leftItem.unit}</td>$rightHtml
                    </tr>""".trimIndent())
            }

            // Empty on every page but the last, so earlier pages end without a totals row.
            var tfootHtml = ""
            // The footer reports all active items and the full grand sum, not just the last page's
            // share.
            if (pageIndex == chunks.size - 1) {
                val totalCount = activeItems.size
                // A whole grand total prints as an integer; a fractional sum uses Double's default
                // text, for example "37.5".
                val grandStr = if (grandTotalBake % 1.0 == 0.0) grandTotalBake.toInt().toString() else grandTotalBake.toString()
                tfootHtml = """
                <tfoot>
                    <tr>
                        <td colspan="3" style="padding:4px 6px; background:#f8fafc; border:1px solid #475569; font-weight:900; font-size:9pt; text-align:left;">
                            <strong>TOTAL ACTIVE ITEMS:</strong> $totalCount Items
                        </td>
                        <td colspan="3" style="padding:4px 6px; background:#f8fafc; border:1px solid #475569; border-left:2px solid #0f172a; font-weight:900; font-size:9pt; text-align:right;">
                            <strong>TOTAL PRODUCTION UNITS:</strong> $grandStr</td>
                    </tr>
                </tfoot>""".trimIndent()
            }

            // Every page after the first forces a page break before itself, so each chunk starts
            // on a fresh A4 sheet when printed.
            val pageBreak = if (pageIndex > 0) "page-break-before: always; margin-top: 12px;" else ""
            pagesHtml.append("""
                <div style="$pageBreak">
                    <div style="display:flex; justify-content:space-between; align-items:flex-end; border-bottom:1.5px solid #0f172a; padding-bottom:3px; margin-bottom:4px;">
                        <div>
                            <h2 style="margin:0 0 1px 0; text-transform:uppercase; color:#000; font-size:11.5pt; font-weight:900;">🥖 CONSOLIDATED KITCHEN PRODUCTION SHEET</h2>
                            <div style="font-size:8.2pt; color:#334155;">Production Unit: <strong>$kitchenName</strong> &nbsp;|&nbsp; Date: <strong>$date</strong></div>
                        </div>
                        <div style="text-align:right;">
                            <span style="font-size:8.5pt; font-weight:800; color:#0f172a; background:#f1f5f9; padding:2px 7px; border:1px solid #cbd5e1; border-radius:4px; display:inline-block;">Page ${pageIndex + 1} of $totalPages</span>
                            <div style="font-size:7.5pt; color:#475569; margin-top:2px;">Items ${startIndex} - ${startIndex + chunkSize - 1} of ${activeItems.size}</div>
                        </div>
                    </div>
                    <table style="width:100%; border-collapse:collapse; margin-top:3px;">
                        <thead>
                            <tr>
                                <th style="width:5%; text-align:center; background:#f1f5f9; border:1px solid #334155; padding:3px 5px; font-size:8.5pt; font-weight:900;">#</th>
                                <th style="width:29%; text-align:left; background:#f1f5f9; border:1px solid #334155; padding:3px 5px; font-size:8.5pt; font-weight:900;">ITEM NAME</th>
                                <th style="width:16%; text-align:right; background:#f1f5f9; border:1px solid #334155; padding:3px 5px; font-size:8.5pt; font-weight:900;">TOTAL</th>
                                <th style="width:5%; text-align:center; background:#f1f5f9; border:1px solid #334155; border-left:2px solid #0f172a; padding:3px 5px; font-size:8.5pt; font-weight:900;">#</th>
                                <th style="width:29%; text-align:left; background:#f1f5f9; border:1px solid #334155; padding:3px 5px; font-size:8.5pt; font-weight:900;">ITEM NAME</th>
                                <th style="width:16%; text-align:right; background:#f1f5f9; border:1px solid #334155; padding:3px 5px; font-size:8.5pt; font-weight:900;">TOTAL</th>
                            </tr>
                        </thead>
                        <tbody>$rowsHtml</tbody>
                        $tfootHtml
                    </table>
                </div>
            """.trimIndent())
        }

        // Page size and margins come from the @page rule. The signature block comes after all
        // pages and is kept from splitting across a page boundary.
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                @page { size: A4 portrait; margin: 6mm 6mm 5mm 6mm; }
                body { font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, Arial, sans-serif; padding: 0; color: #000; margin: 0; }
                .sheet { width: 100%; max-width: 780px; margin: auto; }
                .signs { display: flex; justify-content: space-between; margin-top: 12px; border-top: 1px dashed #64748b; padding-top: 8px; font-size: 8.5pt; page-break-inside: avoid; }
            </style>
        </head>
        <body>
            <div class="sheet">
                $pagesHtml
                <div class="signs">
                    <div style="text-align:center; width:45%;">
                        <div style="height:22px;"></div>
                        <div style="border-top:1px solid #94a3b8; padding-top:2px; font-weight:bold;">Master Baker (Prepared By)</div>
                    </div>
                    <div style="text-align:center; width:45%;">
                        <div style="height:22px;"></div>
                        <div style="border-top:1px solid #94a3b8; padding-top:2px; font-weight:bold;">Kitchen In-Charge (Verified By)</div>
                    </div>
                </div>
            </div>
        </body>
        </html>
        """.trimIndent()
    }

    /**
     * Produces the item-by-shop distribution grid on A4 landscape. Shops are split into batches of
     * up to ten; each batch repeats every item row with only that batch's shop columns, adds its
     * own per-shop subtotal row and the full total column, and starts on a new page with its own
     * signatures.
     */
    private fun buildOverallBakingMatrixHtml(date: String, matrix: List<BakingMatrixItem>, shops: List<TaggedShopHeader>, kitchenName: String): String {
        val activeItems = matrix.filter { it.totalRequired > 0.0 }
        // When no item is active, the full matrix is printed instead, so the sheet still lists
        // rows. The header's active count still reads 0 in that case.
        val printItems = if (activeItems.isNotEmpty()) activeItems else matrix

        var grandTotal = 0.0
        // Shops are printed in batches of 10 columns per page
        val shopChunks = shops.chunked(10)
        // With no shops, one empty batch is used, so a single table with only the number, name and
        // total columns is still produced.
        val finalChunks = if (shopChunks.isEmpty()) listOf(emptyList<TaggedShopHeader>()) else shopChunks
        val totalBatches = finalChunks.size

        val batchTablesHtml = StringBuilder()

        for ((batchIndex, batchShops) in finalChunks.withIndex()) {
            // Shop numbering is 1-based across batches. With 23 shops the batches read 1-10, 11-20
            // and 21-23, because the end index is capped at shops.size.
            val startShopIndex = batchIndex * 10 + 1
            val endShopIndex = minOf((batchIndex + 1) * 10, shops.size)

            // Subtotals are keyed by shop id and seeded with zero, so every column in the batch
            // has an entry even when no item goes to that shop.
            val shopSubTotals = mutableMapOf<Int, Double>()
            for (shop in batchShops) {
                shopSubTotals[shop.id] = 0.0
            }

            val batchRowsHtml = StringBuilder()
            for ((idx, item) in printItems.withIndex()) {
                // The grand total is summed only during the first batch. It ends up holding the
                // total over all printed items once, and every batch footer shows that same full
                // figure rather than a batch share.
                if (batchIndex == 0) {
                    grandTotal += item.totalRequired
                }

                // Whole totals print bare. Others are formatted with two decimals in the US locale
                // and trailing zeros dropped, so 1.50 becomes "1.5" while 1.25 stays "1.25".
                val totalStr = if (item.totalRequired % 1.0 == 0.0) {
                    item.totalRequired.toInt().toString()
                } else {
                    String.format(Locale.US, "%.2f", item.totalRequired).trimEnd('0')
                }

                val bdCellsHtml = java.lang.StringBuilder()
                for (shop in batchShops) {
                    // Only the first breakdown entry whose shopId matches is used; a shop with no
                    // entry for this item counts as 0.0.
                    val shopBd = item.shopBreakdown.find { it.shopId == shop.id }
                    val qty = shopBd?.quantity ?: 0.0

                    // Added during the row loop, so by the time the footer is built each entry
                    // holds that shop's sum over all printed items.
                    shopSubTotals[shop.id] = (shopSubTotals[shop.id] ?: 0.0) + qty

                    // Zero or negative quantities leave the cell blank, so only positive
                    // deliveries show a number.
                    val disp = if (qty > 0) {
                        if (qty % 1.0 == 0.0) qty.toInt().toString() else String.format(Locale.US, "%.2f", qty).trimEnd('0')
                    } else ""

                    // Positive cells get an amber background and bold text, and empty cells are
                    // greyed, so deliveries stand out when the grid is scanned.
                    val cellStyle = if (qty > 0) "background:#fffbeb; font-weight:bold; color:#b45309;" else "color:#94a3b8;"
                    bdCellsHtml.append("<td style=\"padding:3px 5px; border:1px solid #475569; text-align:center; $cellStyle font-size:8.5pt;\">$disp</td>")
                }

                // A positive sortOrder is shown as the row label; otherwise the row uses its
                // 1-based position in printItems.
                val rowNumStr = if ((item.sortOrder ?: 0) > 0) item.sortOrder.toString() else (idx + 1).toString()
                // Rows with no requirement, which appear only in the full-matrix fallback, get a
                // grey background and muted text.
                val rowBg = if (item.totalRequired > 0) "background:#ffffff;" else "background:#f8fafc; color:#64748b;"

                batchRowsHtml.append("""
                    <tr style="$rowBg">
                        <td style="padding:3px 4px; border:1px solid #475569; text-align:center; font-weight:bold; font-size:8pt; background:#f1f5f9; width:25px;">$rowNumStr</td>
                        <td style="padding:3px 6px; border:1px solid #475569; font-size:8.5pt; text-align:left;">
                            <strong>${item.itemName}</strong> <span style="font-size:7pt; color:#475569;">(${item.unit})</span></td>$bdCellsHtml
                        <td style="padding:3px 6px; border:1px solid #475569; text-align:center; font-weight:900; font-size:9pt; color:#b45309; background:#fffdf5; white-space:nowrap;">
                            $totalStr ${item.unit}</td>
                    </tr>""".trimIndent())
            }

            val headerShopsHtml = java.lang.StringBuilder()
            val subTotalRowHtml = java.lang.StringBuilder()

            // Header cells and subtotal cells are built in the same loop, so their column order
            // matches the body cells built from the same batchShops list.
            for ((idxShop, shop) in batchShops.withIndex()) {
                val displayIdx = startShopIndex + idxShop
                headerShopsHtml.append("""
                    <th style="padding:4px 5px; border:1px solid #334155; text-align:center; background:#f1f5f9; min-width:65px;">
                        <div style="font-size:8pt; font-weight:900; text-transform:uppercase; line-height:1.2;">${shop.name}</div>
                        <div style="font-size:6.5pt; font-weight:700; color:#475569; margin-top:2px;">Shop $displayIdx</div></th>""".trimIndent())

                // A zero subtotal leaves the footer cell empty, matching the blank body cells for
                // that shop.
                val sub = shopSubTotals[shop.id] ?: 0.0
                val subStr = if (sub % 1.0 == 0.0) sub.toInt().toString() else String.format(Locale.US, "%.2f", sub).trimEnd('0')
                subTotalRowHtml.append("""
                    <td style="padding:4px 5px; border:1px solid #334155; text-align:center; font-weight:900; font-size:8.5pt; background:#f8fafc;">
                        ${if (sub > 0) subStr else ""}</td>""".trimIndent())
            }

            // Uses the same whole-or-trimmed formatting as the row totals. The value is identical
            // on every batch because it was completed during the first one.
            val totalGrandStr = if (grandTotal % 1.0 == 0.0) grandTotal.toInt().toString() else String.format(Locale.US, "%.2f", grandTotal).trimEnd('0')
            // The batch label appears only when shops span more than one batch; otherwise the
            // header shows the total number of tagged shops.
            val batchInfoStr = if (totalBatches > 1) "<span style=\"font-size:8pt; font-weight:800; background:#f1f5f9; padding:2px 7px; border:1px solid #cbd5e1; border-radius:4px;\">Shops Batch ${batchIndex + 1} of $totalBatches (Shops $startShopIndex - $endShopIndex of ${shops.size})</span>" else "<span style=\"font-size:8pt; font-weight:800; background:#f1f5f9; padding:2px 7px; border:1px solid #cbd5e1; border-radius:4px;\">Tagged Retail Outlets: ${shops.size}</span>"

            // Each batch after the first starts a new printed page, and every batch carries its
            // own three signature boxes, so each page can be signed on its own.
            batchTablesHtml.append("""
                <div style="${if (batchIndex > 0) "page-break-before: always; margin-top: 14px;" else ""}">
                    <div class="header">
                        <div>
                            <h2 style="margin:0 0 1px 0; text-transform:uppercase; color:#000; font-size:11.5pt; font-weight:900;">📊 CONSOLIDATED KITCHEN PRODUCTION MATRIX (MULTI-SHOP DISTRIBUTION)</h2>
                            <div style="font-size:8pt; color:#334155;">Production Unit: <strong>$kitchenName</strong> &nbsp;|&nbsp; Master Baker / Preparation &nbsp;|&nbsp; Date: <strong>$date</strong></div>
                        </div>
                        <div style="text-align:right;">
                            $batchInfoStr
                            <div style="font-size:7pt; color:#475569; margin-top:2px;">Active Items: ${activeItems.size}</div>
                        </div>
                    </div>
                    <table>
                        <thead>
                            <tr>
                                <th style="width:25px; text-align:center;">#</th>
                                <th style="text-align:left; min-width:140px;">ITEM NAME</th>
                                $headerShopsHtml
                                <th style="width:75px; text-align:center; background:#fef3c7; color:#92400e;">TOTAL</th>
                            </tr>
                        </thead>
                        <tbody>$batchRowsHtml</tbody>
                        <tfoot>
                            <tr style="background:#f8fafc; font-weight:900;">
                                <td colspan="2" style="padding:4px 6px; border:1px solid #334155; text-align:left; font-size:8.5pt;">
                                    <strong>TOTAL UNITS PER SHOP:</strong>
                                </td>
                                $subTotalRowHtml
                                <td style="padding:4px 6px; border:1px solid #334155; text-align:center; font-size:9.5pt; font-weight:900; color:#b45309; background:#fef3c7;">
                                    $totalGrandStr
                                </td>
                            </tr>
                        </tfoot>
                    </table>
                    <div class="signs">
                        <div style="text-align:center; width:30%;">
                            <div style="height:20px;"></div>
                            <div style="border-top:1px solid #94a3b8; padding-top:2px; font-weight:bold;">Master Baker (Prepared By)</div>
                        </div>
                        <div style="text-align:center; width:30%;">
                            <div style="height:20px;"></div>
                            <div style="border-top:1px solid #94a3b8; padding-top:2px; font-weight:bold;">Dispatcher (Handed Over)</div>
                        </div>
                        <div style="text-align:center; width:30%;">
                            <div style="height:20px;"></div>
                            <div style="border-top:1px solid #94a3b8; padding-top:2px; font-weight:bold;">Kitchen In-Charge (Verified By)</div>
                        </div>
                    </div>
                </div>
            """.trimIndent())
        }

        // Landscape A4 with 6mm margins leaves room for up to ten shop columns beside the name and
        // total columns. The shared th and td rules here supply borders and header styling for
        // cells whose inline styles do not set them.
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                @page { size: A4 landscape; margin: 6mm; }
                body { font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, Arial, sans-serif; padding: 0; color: #000; margin: 0; }
                .sheet { width: 100%; margin: auto; }
                .header { display: flex; justify-content: space-between; align-items: flex-end; border-bottom: 1.5px solid #0f172a; padding-bottom: 3px; margin-bottom: 5px; }
                table { width: 100%; border-collapse: collapse; margin-top: 3px; }
                th { border: 1px solid #334155; padding: 4px; font-size: 8pt; font-weight: 900; text-transform: uppercase; background: #f1f5f9; }
                td { border: 1px solid #475569; vertical-align: middle; }
                .signs { display: flex; justify-content: space-between; margin-top: 14px; border-top: 1px dashed #64748b; padding-top: 8px; font-size: 8pt; page-break-inside: avoid; }
            </style>
        </head>
        <body>
            <div class="sheet">
                $batchTablesHtml
            </div>
        </body>
        </html>
        """.trimIndent()
    }

    /**
     * Pads text with spaces to exactly width characters, with the odd extra space going on the
     * right. For example, "ABC" at width 8 gives two spaces, ABC, then three spaces. The input is
     * trimmed first.
     */
    private fun centerText(text: String, width: Int): String {
        val trimmed = text.trim()
        // Text at or over the width is cut to width with no padding, so a long shop name loses its
        // tail rather than wrapping.
        if (trimmed.length >= width) return trimmed.take(width)
        val padLen = width - trimmed.length
        // Integer division puts the smaller half on the left: a padding of 5 splits into 2 on the
        // left and 3 on the right.
        val leftPad = padLen / 2
        val rightPad = padLen - leftPad
        return " ".repeat(leftPad) + trimmed + " ".repeat(rightPad)
    }

    /**
     * Builds the plain-text bill for Bluetooth printers. Headers are centred to the paper width,
     * item and total rows use fixed format widths, and three line feeds end the text. It is
     * public, so the text can be built without printing.
     */
    fun buildThermalRetailReceiptText(sale: RetailSale, paperSize: String = ""): String {
        // Only "80mm" in any letter case selects the wide layout; an empty, missing or any other
        // value gives the 32-column layout.
        val is80mm = paperSize.equals("80mm", ignoreCase = true)
        val width = if (is80mm) 48 else 32
        val divLine = "=".repeat(width)
        val divLine2 = "-".repeat(width)

        val sb = StringBuilder()
        sb.append("$divLine\n")
        sb.append("${centerText(sale.shopName, width)}\n")
        // A blank or null address is left out entirely here, unlike the HTML receipt, which prints
        // a fallback outlet line on null.
        if (!sale.shopAddress.isNullOrBlank()) {
            sb.append("${centerText(sale.shopAddress ?: "", width)}\n")
        }
        if (!sale.shopPhone.isNullOrBlank()) {
            sb.append("${centerText("Phone: ${sale.shopPhone}", width)}\n")
        }
        sb.append("$divLine\n")
        sb.append("Bill #: ${sale.billNumber}\n")
        // The last eight characters of createdAt follow the date; with createdAt null, only the
        // date is printed.
        sb.append("Date  : ${sale.saleDate}  ${sale.createdAt?.takeLast(8) ?: ""}\n")
        sb.append("Mode  : ${sale.paymentMethod.uppercase()}\n")
        if (!sale.customerName.isNullOrBlank()) {
            sb.append("Cust  : ${sale.customerName}\n")
        }
        sb.append("$divLine2\n")

        if (is80mm) {
            // The column widths 26+4+9+9 add up to 48, the 80mm line width.
            sb.append(String.format("%-26s%4s%9s%9s\n", "ITEM DESCRIPTION", "QTY", "RATE", "TOTAL"))
            sb.append("$divLine2\n")
            for (item in sale.items) {
                val qStr = if (item.quantity % 1.0 == 0.0) item.quantity.toInt().toString() else item.quantity.toString()
                // Names longer than the column are cut to 26 characters so the numeric columns
                // stay aligned; shorter names are left-aligned and padded with spaces.
                val shortName = if (item.itemName.length > 26) item.itemName.substring(0, 26) else item.itemName
                // Rate and total use String.format with the default locale and are not cut, so a
                // number wider than nine characters pushes the line past 48.
                sb.append(String.format("%-26s%4s%9.2f%9.2f\n", shortName, qStr, item.unitPrice, item.totalPrice))
            }
            sb.append("$divLine2\n")
            // A 30-character label, a colon and a currency marker come before a 10-wide amount.
            // Discount and tax lines are added only when above zero, and their sign is part of the
            // literal text.
            sb.append(String.format("%-30s : Rs. %10.2f\n", "Sub Total", sale.subtotal))
            if (sale.discountAmount > 0) {
                sb.append(String.format("%-30s : -Rs.%10.2f\n", "Discount", sale.discountAmount))
            }
            if (sale.taxAmount > 0) {
                sb.append(String.format("%-30s : +Rs.%10.2f\n", "GST / Tax", sale.taxAmount))
            }
            sb.append("$divLine\n")
            sb.append(String.format("%-30s : Rs. %10.2f\n", "NET PAYABLE", sale.grandTotal))
            sb.append("$divLine\n")
        } else {
            // The widths 15+3+7+7 add up to the 32-column width; a quantity longer than three
            // characters, such as "12.5", widens its row.
            sb.append(String.format("%-15s%3s%7s%7s\n", "ITEM", "QTY", "RATE", "TOTAL"))
            sb.append("$divLine2\n")
            for (item in sale.items) {
                val qStr = if (item.quantity % 1.0 == 0.0) item.quantity.toInt().toString() else item.quantity.toString()
                val shortName = if (item.itemName.length > 15) item.itemName.substring(0, 15) else item.itemName
                sb.append(String.format("%-15s%3s%7.2f%7.2f\n", shortName, qStr, item.unitPrice, item.totalPrice))
            }
            sb.append("$divLine2\n")
            // The labels are padded inside the literal itself so the colons line up on the narrow
            // paper.
            sb.append(String.format("Sub Total      : Rs. %8.2f\n", sale.subtotal))
            if (sale.discountAmount > 0) {
                sb.append(String.format("Discount       : -Rs.%8.2f\n", sale.discountAmount))
            }
            if (sale.taxAmount > 0) {
                sb.append(String.format("GST / Tax      : +Rs.%8.2f\n", sale.taxAmount))
            }
            sb.append("$divLine\n")
            sb.append(String.format("NET TOTAL      : Rs. %8.2f\n", sale.grandTotal))
            sb.append("$divLine\n")
        }

        // Both footer lines are centred to the current width, and two extra line feeds follow the
        // last one.
        sb.append("${centerText("*** THANK YOU FOR VISITING ***", width)}\n")
        sb.append("${centerText("Fresh Bakery Delights Everyday", width)}\n\n\n")
        return sb.toString()
    }

    /**
     * Plain-text KOT for Bluetooth. It lists ordered and fulfilled quantities per item, with
     * optional no-stock and note lines under each row, uses the same fulfilled rule as the HTML
     * ticket and has no difference column. It ends with two signature lines.
     */
    fun buildThermalKotSlipText(order: KitchenOrder, paperSize: String = ""): String {
        val is80mm = paperSize.equals("80mm", ignoreCase = true)
        val width = if (is80mm) 48 else 32
        val divLine = "=".repeat(width)
        val divLine2 = "-".repeat(width)

        val sb = StringBuilder()
        sb.append("$divLine\n")
        // The title is 26 characters, so it is centred with padding on both widths.
        sb.append("${centerText("KITCHEN ORDER TICKET (KOT)", width)}\n")
        sb.append("$divLine\n")
        sb.append("Order #: #${order.orderNumber}\n")
        sb.append("Date   : ${order.orderDate}\n")
        sb.append("Shop   : ${order.shopName}\n")
        sb.append("Status : ${order.status.uppercase()}\n")
        sb.append("$divLine2\n")

        if (is80mm) {
            // The widths 34+7+7 add up to 48 columns.
            sb.append(String.format("%-34s%7s%7s\n", "ITEM DESCRIPTION", "ORDER", "FULFIL"))
            sb.append("$divLine2\n")
            for (item in order.items) {
                val orderStr = if (item.quantity % 1.0 == 0.0) item.quantity.toInt().toString() else item.quantity.toString()
                // Recomputed for each item, although it depends only on the order status.
                val baseIsDispatched = order.status.lowercase() != "pending"
                val isNoStockDispatch = baseIsDispatched && item.fulfilledQuantity == 0.0

                // Dispatched lines at 0.0 print "0" and get a marker line below. Other dispatched
                // lines show the recorded amount, and pending lines show it once it is above zero.
                // A pending line with nothing recorded repeats the ordered text, so ordered 6 with
                // fulfilled 0 prints 6 in both columns.
                val fillStr = if (isNoStockDispatch) {
                    "0"
                } else if (baseIsDispatched) {
                    if (item.fulfilledQuantity % 1.0 == 0.0) item.fulfilledQuantity.toInt().toString() else item.fulfilledQuantity.toString()
                } else {
                    if (item.fulfilledQuantity > 0.0) {
                        if (item.fulfilledQuantity % 1.0 == 0.0) item.fulfilledQuantity.toInt().toString() else item.fulfilledQuantity.toString()
                    } else {
                        orderStr
                    }
                }

                // Names are cut to 34 characters to keep the two seven-wide number columns
                // aligned.
                val shortName = if (item.itemName.length > 34) item.itemName.substring(0, 34) else item.itemName
                sb.append(String.format("%-34s%7s%7s\n", shortName, orderStr, fillStr))
                // The marker sits indented under its item; the wide layout also says CANCELLED.
                if (isNoStockDispatch) {
                    sb.append("  [NO STOCK / CANCELLED]\n")
                }
                if (item.productionNotes.isNotBlank()) {
                    // Notes are appended in full without truncation, so a long note runs past one
                    // printer line.
                    sb.append("  * Note: ${item.productionNotes}\n")
                }
            }
            sb.append("$divLine2\n")
            // The order-level notes block, and the divider after it, appear only for non-blank
            // notes.
            if (!order.notes.isNullOrBlank()) {
                sb.append("Notes: ${order.notes}\n")
                sb.append("$divLine2\n")
            }
            sb.append("\nMaster Baker: _________________________________\n")
            sb.append("Dispatcher  : _________________________________\n")
            sb.append("\n\n")
        } else {
            // The widths 18+7+7 add up to the 32-column width.
            sb.append(String.format("%-18s%7s%7s\n", "ITEM", "ORDER", "FULFIL"))
            sb.append("$divLine2\n")
            for (item in order.items) {
                val orderStr = if (item.quantity % 1.0 == 0.0) item.quantity.toInt().toString() else item.quantity.toString()
                val baseIsDispatched = order.status.lowercase() != "pending"
                val isNoStockDispatch = baseIsDispatched && item.fulfilledQuantity == 0.0

                val fillStr = if (isNoStockDispatch) {
                    "0"
                } else if (baseIsDispatched) {
                    if (item.fulfilledQuantity % 1.0 == 0.0) item.fulfilledQuantity.toInt().toString() else item.fulfilledQuantity.toString()
                } else {
                    if (item.fulfilledQuantity > 0.0) {
                        if (item.fulfilledQuantity % 1.0 == 0.0) item.fulfilledQuantity.toInt().toString() else item.fulfilledQuantity.toString()
                    } else {
                        orderStr
                    }
                }

                val shortName = if (item.itemName.length > 18) item.itemName.substring(0, 18) else item.itemName
                sb.append(String.format("%-18s%7s%7s\n", shortName, orderStr, fillStr))
                if (isNoStockDispatch) {
                    sb.append("  [NO STOCK]\n")
                }
                if (item.productionNotes.isNotBlank()) {
                    sb.append("  * Note: ${item.productionNotes}\n")
                }
            }
            sb.append("$divLine2\n")
            // Unlike the 80mm layout, no divider follows the notes here, and the signature
            // underlines are shorter.
            if (!order.notes.isNullOrBlank()) {
                sb.append("Notes: ${order.notes}\n")
            }
            sb.append("\nMaster Baker: _________________\n")
            sb.append("Dispatcher  : _________________\n")
            sb.append("\n\n")
        }
        return sb.toString()
    }

    /**
     * Plain-text daily bake list for Bluetooth. Only items with a positive requirement are listed,
     * each with its total, and a grand total of units closes the sheet.
     */
    fun buildThermalConsolidatedSheetText(date: String, matrix: List<BakingMatrixItem>, kitchenName: String, paperSize: String = ""): String {
        val is80mm = paperSize.equals("80mm", ignoreCase = true)
        val width = if (is80mm) 48 else 32
        val divLine = "=".repeat(width)
        val divLine2 = "-".repeat(width)

        val sb = StringBuilder()
        sb.append("$divLine\n")
        sb.append("${centerText("CONSOLIDATED BAKING SHEET", width)}\n")
        sb.append("$divLine\n")
        sb.append("Date : $date\n")
        // take(width) applies to the whole "Plant: ..." line, so a long kitchen name is cut to fit
        // one printer line.
        sb.append("Plant: $kitchenName".take(width) + "\n")
        sb.append("$divLine2\n")

        var totalBake = 0.0
        // Zero and negative requirements are dropped, so they affect neither the listed rows nor
        // the grand total.
        val activeItems = matrix.filter { it.totalRequired > 0.0 }

        if (is80mm) {
            // The widths 38+10 add up to 48 columns. The quantity column carries the unit as well,
            // so text such as "12 kg" has to fit in ten characters to stay aligned.
            sb.append(String.format("%-38s%10s\n", "ITEM NAME", "TOTAL QTY"))
            sb.append("$divLine2\n")
            for (item in activeItems) {
                totalBake += item.totalRequired
                val shortName = if (item.itemName.length > 38) item.itemName.substring(0, 38) else item.itemName
                // Whole quantities print bare, and fractional ones use two decimals in the default
                // locale: 12.0 gives "12", 2.5 gives "2.50".
                val qStr = if (item.totalRequired % 1.0 == 0.0) item.totalRequired.toInt().toString() else String.format("%.2f", item.totalRequired)
                sb.append(String.format("%-38s%10s\n", shortName, qStr + " " + item.unit))
            }
            sb.append("$divLine\n")
            // The widths 36+12 add up to 48. The grand total always shows one decimal, for example
            // "24.0", even when every item is whole.
            sb.append(String.format("%-36s%12.1f\n", "GRAND TOTAL UNITS TO BAKE", totalBake))
            sb.append("$divLine\n\n\n")
        } else {
            sb.append(String.format("%-22s%10s\n", "ITEM NAME", "TOTAL"))
            sb.append("$divLine2\n")
            for (item in activeItems) {
                totalBake += item.totalRequired
                val shortName = if (item.itemName.length > 22) item.itemName.substring(0, 22) else item.itemName
                val qStr = if (item.totalRequired % 1.0 == 0.0) item.totalRequired.toInt().toString() else String.format("%.2f", item.totalRequired)
                // The narrow layout drops the unit so the quantity alone fits the ten-character
                // column.
                sb.append(String.format("%-22s%10s\n", shortName, qStr))
            }
            sb.append("$divLine\n")
            // The label is 19 characters plus an 11-wide number, which stays within the 32-column
            // width for totals of up to eleven characters.
            sb.append(String.format("GRAND TOTAL UNITS: %11.1f\n", totalBake))
            sb.append("$divLine\n\n\n")
        }
        return sb.toString()
    }

    /**
     * Prints the delivery challan for a kitchen order, following the same Bluetooth-first,
     * HTML-fallback pattern as the KOT. isThermal defaults to false.
     */
    fun printDispatchInvoice(context: Context, order: KitchenOrder, isThermal: Boolean = false) {
        val savedPaperSize = PrinterManager.getSavedPaperSize(context)

        // On the thermal path a failed send or a missing printer shows a toast and continues to
        // the HTML fallback.
        if (isThermal) {
            val savedMac = PrinterManager.getSavedPrinterMac(context)
            if (!savedMac.isNullOrBlank()) {
                val textOutput = buildThermalDispatchInvoiceText(order, savedPaperSize)
                val result = PrinterManager.printBluetoothReceipt(context, textOutput)
                if (result.success) {
                    Toast.makeText(context, "✓ Delivery Invoice printed to Bluetooth ($savedPaperSize)!", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    Toast.makeText(context, "${result.message}. Opening Print Spooler...", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "ℹ️ Tip: Configure Bluetooth Printer in Settings for 1-tap instant printing.", Toast.LENGTH_LONG).show()
            }

            val webView = WebView(context)
            // The thermal fallback still uses the A4 dispatch HTML; only the client, and the paper
            // size passed to it, differ from the non-thermal branch.
            val html = buildA4DispatchInvoiceHtml(order, isThermal = true)
            webView.webViewClient = DispatchInvoiceThermalWebViewClient(context, webView, order, savedPaperSize)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {
            val webView = WebView(context)
            val html = buildA4DispatchInvoiceHtml(order, isThermal = false)
            webView.webViewClient = DispatchInvoiceWebViewClient(context, webView, order)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * Builds the vehicle-copy delivery challan text in two passes over the items. The first pass
     * sums units, exempt value and per-rate taxable value; the second prints the rows. Both passes
     * apply the same effective fulfilled quantity, so row totals agree with the summary.
     */
    fun buildThermalDispatchInvoiceText(order: KitchenOrder, paperSize: String = ""): String {
        val is80mm = paperSize.equals("80mm", ignoreCase = true)
        val width = if (is80mm) 48 else 32
        val divLine = "=".repeat(width)
        val divLine2 = "-".repeat(width)

        // GST applies only when both the shop and production flags equal 1. Any other value on
        // either side makes the whole challan non-GST, and every line then goes into the exempt
        // subtotal.
        val isGstActive = order.shopGstEnabled == 1 && order.productionGstEnabled == 1

        val sb = StringBuilder()
        sb.append("$divLine\n")
        val headerTitle = if (isGstActive) "GST DELIVERY CHALLAN & INVOICE" else "NON-GST DELIVERY CHALLAN"
        sb.append("${centerText(headerTitle, width)}\n")
        sb.append("${centerText("(VEHICLE COPY)", width)}\n")
        sb.append("$divLine\n")
        sb.append("Challan #: #${order.orderNumber}\n")
        sb.append("Date     : ${order.orderDate}\n")
        sb.append("DeliverTo: ${order.shopName}\n")
        if (!order.shopPhone.isNullOrBlank()) {
            sb.append("Phone    : ${order.shopPhone}\n")
        }
        sb.append("Billing  : ${if (isGstActive) "GST Registered" else "Non-GST / Exempt Transfer"}\n")
        sb.append("$divLine2\n")

        var totalUnits = 0.0
        var exemptSubtotal = 0.0
        // Keyed by GST percentage, so items at 5% and 18% collect into two entries. Double keys
        // match only on exact equality.
        val slabBreakdowns = mutableMapOf<Double, GstSlabBreakdown>()

        // First pass, for totals only: nothing is appended to the text here.
        for (item in order.items) {
            // Same rule as the KOT: any non-pending status uses fulfilledQuantity, and pending
            // uses it once above zero, otherwise the ordered quantity.
            val fillQty = if (order.status.lowercase() != "pending" || item.fulfilledQuantity > 0.0) {
                item.fulfilledQuantity
            } else {
                item.quantity
            }
            val rate = item.unitPrice
            // The line value is pre-tax, fulfilled quantity times unit price; for example, 4 ×
            // 25.00 = 100.00.
            val lineTaxable = fillQty * rate
            totalUnits += fillQty

            // Forcing the rate to 0.0 when GST is off means the check below routes the line to
            // exempt on either condition.
            val gstPct = if (isGstActive) item.gstPercent else 0.0
            // Zero or negative rates, and every line when GST is off, go to the exempt subtotal
            // instead of a slab.
            if (gstPct <= 0.0 || !isGstActive) {
                exemptSubtotal += lineTaxable
            } else {
                // getOrPut creates a slab the first time a rate appears and returns the same
                // object later, so taxable value accumulates in place on the mutable data class.
                val slab = slabBreakdowns.getOrPut(gstPct) { GstSlabBreakdown(gstPct) }
                slab.taxable += lineTaxable
            }
        }

        var totalTaxableSupply = 0.0
        var totalCombinedGst = 0.0
        // Sorted by rate ascending, so the summary lists slabs from lowest to highest regardless
        // of item order.
        val activeSlabsList = slabBreakdowns.values.sortedBy { it.rate }

        // Without GST the slab map is empty, so skipping this loop leaves the taxable and tax
        // totals at zero.
        if (isGstActive) {
            for (slab in activeSlabsList) {
                val halfRate = slab.rate / 2.0
                // Each half is rounded to two decimals on its own. For example, taxable 333.33 at
                // 5% gives 333.33 × 0.025 ≈ 8.33325, which rounds to 8.33 for CGST and again for
                // SGST, a total tax of 16.66.
                slab.cgst = Math.round(slab.taxable * (halfRate / 100.0) * 100.0) / 100.0
                slab.sgst = Math.round(slab.taxable * (halfRate / 100.0) * 100.0) / 100.0
                slab.totalTax = slab.cgst + slab.sgst
                totalTaxableSupply += slab.taxable
                totalCombinedGst += slab.totalTax
            }
        }

        // Exempt value plus taxable value plus combined tax. With GST off the last two stay zero,
        // so the total is just the sum of the lines.
        val grandTotalValuation = exemptSubtotal + totalTaxableSupply + totalCombinedGst

        if (is80mm) {
            sb.append(String.format("%-26s%4s%9s%9s\n", "ITEM DESCRIPTION", "QTY", "RATE", "TOTAL"))
            sb.append("$divLine2\n")
            // Second pass: each row is printed with values recomputed by the same rule as the
            // first pass.
            for (item in order.items) {
                val baseIsDispatched = order.status.lowercase() != "pending"
                val isNoStockDispatch = baseIsDispatched && item.fulfilledQuantity == 0.0

                val fillQty = if (baseIsDispatched || item.fulfilledQuantity > 0.0) {
                    item.fulfilledQuantity
                } else {
                    item.quantity
                }
                val rate = item.unitPrice
                val lineTotal = fillQty * rate

                // A dispatched zero line prints "0", whole quantities print without decimals, and
                // fractional ones keep Double's text.
                val displayQty = if (isNoStockDispatch) {
                    "0"
                } else if (fillQty % 1.0 == 0.0) {
                    fillQty.toInt().toString()
                } else {
                    fillQty.toString()
                }

                val shortName = if (item.itemName.length > 26) item.itemName.substring(0, 26) else item.itemName
                // The line total printed here is pre-tax, matching the value added to the exempt
                // or slab sums.
                sb.append(String.format("%-26s%4s%9.2f%9.2f\n", shortName, displayQty, rate, lineTotal))
                if (isNoStockDispatch) {
                    sb.append("  [NO STOCK / CANCELLED]\n")
                }
            }
            sb.append("$divLine2\n")
            // %11.0f rounds half up, so 12.5 total units print as 13.
            sb.append(String.format("%-30s : %11.0f Items\n", "Total Dispatched Units", totalUnits))
            if (isGstActive) {
                if (exemptSubtotal > 0.0) {
                    // The exempt line appears only with GST active and a positive exempt value; in
                    // non-GST mode that value is reported as the total value instead.
                    sb.append(String.format("%-30s : Rs. %10.2f\n", "Exempt Supply (0% Breads)", exemptSubtotal))
                }
                for (slab in activeSlabsList) {
                    // Rates print without a trailing ".0" when whole: 18.0 gives "18" and its half
                    // "9", while 5.0 gives "5" with a half of "2.5".
                    val rateStr = if (slab.rate % 1.0 == 0.0) slab.rate.toInt().toString() else slab.rate.toString()
                    val halfRateStr = if (slab.rate / 2.0 % 1.0 == 0.0) (slab.rate / 2.0).toInt().toString() else (slab.rate / 2.0).toString()
                    // The percent sign sits inside an argument rather than the format string, so
                    // it needs no escaping. "Taxable Supply (18%)" is 20 characters, padded to 30.
                    sb.append(String.format("%-30s : Rs. %10.2f\n", "Taxable Supply ($rateStr%)", slab.taxable))
                    // The ten-character prefix plus a 19-wide rate field keeps the colon in the
                    // same column as the 30-wide labels above.
                    sb.append(String.format("  + CGST @ %-19s : Rs. %10.2f\n", "$halfRateStr%", slab.cgst))
                    sb.append(String.format("  + SGST @ %-19s : Rs. %10.2f\n", "$halfRateStr%", slab.sgst))
                }
                if (totalCombinedGst > 0.0) {
                    sb.append(String.format("%-30s : Rs. %10.2f\n", "Total Combined GST", totalCombinedGst))
                }
            } else {
                // In non-GST mode, every line sits in the exempt subtotal, so this value equals
                // the net valuation printed just below.
                sb.append(String.format("%-30s : Rs. %10.2f\n", "Total Value (Non-GST)", grandTotalValuation))
            }
            sb.append("$divLine\n")
            sb.append(String.format("%-30s : Rs. %10.2f\n", "NET INVOICE VALUATION", grandTotalValuation))
            sb.append("$divLine\n")
            sb.append("\nKitchen Dispatcher : ____________________\n")
            sb.append("Delivery Driver/Veh: ____________________\n")
            sb.append("Received by Shop   : ____________________\n")
            sb.append("\n\n")
        } else {
            // The narrow layout uses the retail receipt's 15+3+7+7 column widths.
            sb.append(String.format("%-15s%3s%7s%7s\n", "ITEM", "QTY", "RATE", "TOTAL"))
            sb.append("$divLine2\n")
            for (item in order.items) {
                val baseIsDispatched = order.status.lowercase() != "pending"
                val isNoStockDispatch = baseIsDispatched && item.fulfilledQuantity == 0.0

                val fillQty = if (baseIsDispatched || item.fulfilledQuantity > 0.0) {
                    item.fulfilledQuantity
                } else {
                    item.quantity
                }
                val rate = item.unitPrice
                val lineTotal = fillQty * rate

                val displayQty = if (isNoStockDispatch) {
                    "0"
                } else if (fillQty % 1.0 == 0.0) {
                    fillQty.toInt().toString()
                } else {
                    fillQty.toString()
                }

                val shortName = if (item.itemName.length > 15) item.itemName.substring(0, 15) else item.itemName
                sb.append(String.format("%-15s%3s%7.2f%7.2f\n", shortName, displayQty, rate, lineTotal))
                if (isNoStockDispatch) {
                    sb.append(" [NO STOCK]\n")
                }
            }
            sb.append("$divLine2\n")
            // The narrow summary drops the padded labels and the CGST/SGST split, showing only
            // per-slab taxable value and combined GST.
            sb.append(String.format("Total Units : %.0f Items\n", totalUnits))
            if (isGstActive) {
                if (exemptSubtotal > 0.0) {
                    // %% prints a literal percent sign here because this text is the format string
                    // itself.
                    sb.append(String.format("Exempt (0%%) : Rs. %.2f\n", exemptSubtotal))
                }
                for (slab in activeSlabsList) {
                    val rateStr = if (slab.rate % 1.0 == 0.0) slab.rate.toInt().toString() else slab.rate.toString()
                    // Rate text is passed as a %s argument, while the following %% supplies the
                    // percent sign.
                    sb.append(String.format("Taxable(%s%%): Rs. %.2f\n", rateStr, slab.taxable))
                }
                if (totalCombinedGst > 0.0) {
                    sb.append(String.format("Total GST   : Rs. %.2f\n", totalCombinedGst))
                }
            } else {
                sb.append(String.format("Subtotal: Rs. %.2f\n", grandTotalValuation))
            }
            sb.append("$divLine\n")
            sb.append(String.format("NET TOTAL   : Rs. %.2f\n", grandTotalValuation))
            sb.append("$divLine\n")
            sb.append("\nDispatcher : _________________\n")
            sb.append("Driver/Veh : _________________\n")
            sb.append("Received By: _________________\n")
            sb.append("\n\n")
        }
        return sb.toString()
    }

    /**
     * The HTML challan uses the same accumulation as the text version, but in a single pass that
     * also writes the rows. The CGST/SGST lines are built after the loop, once each slab's taxable
     * sum is complete.
     */
    private fun buildA4DispatchInvoiceHtml(order: KitchenOrder, isThermal: Boolean = false): String {
        var totalUnits = 0.0
        var exemptSubtotal = 0.0
        val slabBreakdowns = mutableMapOf<Double, GstSlabBreakdown>()

        val rowsHtml = java.lang.StringBuilder()
        // Same rule as the text challan: both flags must equal 1 for any GST to appear.
        val isGstActive = order.shopGstEnabled == 1 && order.productionGstEnabled == 1

        // Rows are numbered by their 1-based position in order.items, including no-stock lines.
        for ((index, item) in order.items.withIndex()) {
            val productionNotesHtml = if (item.productionNotes.isNotBlank()) {
                "<div style='color:#d97706; font-size:10px;'>Note: ${item.productionNotes}</div>"
            } else { "" }

            val baseIsDispatched = order.status.lowercase() != "pending"
            val isNoStockDispatch = baseIsDispatched && item.fulfilledQuantity == 0.0

            // Effective fulfilled quantity, chosen by the same pending rule used for the KOT and
            // the text challan.
            val fillQty = if (baseIsDispatched || item.fulfilledQuantity > 0.0) {
                item.fulfilledQuantity
            } else {
                item.quantity
            }
            val rate = item.unitPrice
            val lineTaxable = fillQty * rate
            totalUnits += fillQty

            // gstPct is forced to 0.0 when GST is off, which also leaves the per-line badge empty
            // below.
            val gstPct = if (isGstActive) item.gstPercent else 0.0
            if (isGstActive) {
                if (gstPct <= 0.0) { exemptSubtotal += lineTaxable } else {
                    val slab = slabBreakdowns.getOrPut(gstPct) { GstSlabBreakdown(gstPct) }
                    slab.taxable += lineTaxable
                }
            } else { exemptSubtotal += lineTaxable }

            // No-stock lines print a red "0 (NO STOCK)" in place of the number; other lines follow
            // the whole-number rule.
            val displayQtyHtml = if (isNoStockDispatch) {
                "<span style='color:#dc2626; font-weight:bold;'>0 (NO STOCK)</span>"
            } else if (fillQty % 1.0 == 0.0) {
                fillQty.toInt().toString()
            } else {
                fillQty.toString()
            }

            // Badges only in GST mode: a zero rate shows "0% Exempt", and a positive rate shows
            // its rate, such as "18% GST".
            val lineGstBadge = if (!isGstActive) {
                ""
            } else if (gstPct <= 0.0) {
                "<span style='background:#f1f5f9; color:#475569; font-size:10px; padding:1px 4px; border-radius:3px;'>0% Exempt</span>"
            } else {
                val rateStr = if (gstPct % 1.0 == 0.0) gstPct.toInt().toString() else gstPct.toString()
                "<span style='background:#e0f2fe; color:#0369a1; font-size:10px; padding:1px 4px; border-radius:3px;'>$rateStr% GST</span>"
            }

            // No-stock lines are struck through and tagged, and their GST badge is not shown.
            val displayItemName = if (isNoStockDispatch) {
                "<strong style='color:#94a3b8; text-decoration:line-through; font-size:13px;'>${item.itemName}</strong> <span style='background:#fee2e2; color:#dc2626; font-size:10px; padding:1px 4px; border-radius:3px; font-weight:bold;'>NO STOCK</span>"
            } else {
                "<strong style='color:#0f172a; font-size:13px;'>${item.itemName}</strong> $lineGstBadge"
            }

            // The amount column shows the pre-tax line value; tax appears only in the summary
            // block.
            rowsHtml.append("""
                <tr>
                    <td style="padding:8px; border-bottom:1px solid #e2e8f0; text-align:center;">${index + 1}</td>
                    <td style="padding:8px; border-bottom:1px solid #e2e8f0;">
                        $displayItemName$productionNotesHtml
                    </td>
                    <td style="padding:8px; border-bottom:1px solid #e2e8f0; text-align:center; font-weight:bold; color:#2563eb; font-size:14px;">$displayQtyHtml <small style="color:#64748b;">${item.unit}</small></td>
                    <td style="padding:8px; border-bottom:1px solid #e2e8f0; text-align:right; color:#475569;">₹${df.format(rate)}</td>
                    <td style="padding:8px; border-bottom:1px solid #e2e8f0; text-align:right; font-weight:bold; color:#0f172a;">₹${df.format(lineTaxable)}</td>
                </tr>""".trimIndent())
        }

        var totalTaxableSupply = 0.0
        var totalCombinedGst = 0.0
        // Ascending by rate, so the slab lines read from the lowest rate to the highest.
        val activeSlabsList = slabBreakdowns.values.sortedBy { it.rate }
        val slabsHtml = java.lang.StringBuilder()

        if (isGstActive) {
            for (slab in activeSlabsList) {
                // GST is split equally into central and state halves
                val halfRate = slab.rate / 2.0
                // Both halves use the same formula and rounding, so CGST always equals SGST within
                // a slab. For example, taxable 1000.00 at 18% gives 90.00 each and a total tax of
                // 180.00.
                slab.cgst = Math.round(slab.taxable * (halfRate / 100.0) * 100.0) / 100.0
                slab.sgst = Math.round(slab.taxable * (halfRate / 100.0) * 100.0) / 100.0
                slab.totalTax = slab.cgst + slab.sgst
                totalTaxableSupply += slab.taxable
                totalCombinedGst += slab.totalTax

                // Rate labels drop ".0" when whole, so an 18 slab reads "18%" with halves of "9%",
                // and a 5 slab's halves read "2.5%".
                val rateStr = if (slab.rate % 1.0 == 0.0) slab.rate.toInt().toString() else slab.rate.toString()
                val halfRateStr = if (halfRate % 1.0 == 0.0) halfRate.toInt().toString() else halfRate.toString()
                slabsHtml.append("""
                    <div style="display:flex; justify-content:space-between; margin-bottom:4px; font-size:12px; color:#475569;">
                        <span>Taxable Supply ($rateStr% GST Slab):</span>
                        <span>₹${df.format(slab.taxable)}</span>
                    </div>
                    <div style="display:flex; justify-content:space-between; margin-bottom:3px; font-size:11px; color:#64748b; padding-left:14px;">
                        <span>+ Central GST (CGST @ $halfRateStr%):</span>
                        <span>₹${df.format(slab.cgst)}</span>
                    </div>
                    <div style="display:flex; justify-content:space-between; margin-bottom:4px; font-size:11px; color:#64748b; padding-left:14px;">
                        <span>+ State GST (SGST @ $halfRateStr%):</span>
                        <span>₹${df.format(slab.sgst)}</span>
                    </div>
                    """.trimIndent())
            }
        }

        // With GST off, every line is in the exempt subtotal, so it alone is the grand total. With
        // GST on, slab value and tax are added: 200 exempt plus 1000 at 18% gives 200 + 1000 + 180
        // = 1380.
        val grandTotalValuation = if (isGstActive) exemptSubtotal + totalTaxableSupply + totalCombinedGst else exemptSubtotal

        // The title, subtitle and badge all switch on the same GST test, so a challan is labelled
        // entirely as GST or entirely as non-GST.
        val documentTitle = if (isGstActive) "🚚 DELIVERY CHALLAN & GST INVOICE" else "🚚 NON-GST DELIVERY CHALLAN"
        val documentSubtitle = if (isGstActive) "Vehicle & Shop Handover Document (GST Compliant)" else "Vehicle & Shop Stock Transfer Document (Non-GST / Exempt)"
        val docBadgeHtml = if (isGstActive) "<span class='badge'>GST Registered</span>" else "<span class='badge' style='background:#64748b;'>NON-GST</span>"

        // The shop and kitchen GSTINs print whenever they are non-blank, even on a non-GST
        // challan. The exempt and combined-GST lines need GST to be active, and the non-GST
        // footnote appears only when it is not.
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                body { font-family: sans-serif; padding: 20px; color: #1e293b; font-size: 13px; }
                .invoice { max-width: 750px; margin: auto; border: 1px solid #cbd5e1; padding: 24px; border-radius: 8px; }
                .header { display: flex; justify-content: space-between; border-bottom: 2px solid #16a34a; padding-bottom: 14px; margin-bottom: 16px; }
                .badge { background: #16a34a; color: white; padding: 4px 10px; border-radius: 4px; font-weight: bold; font-size: 11px; text-transform: uppercase; }
                .meta-grid { display: flex; justify-content: space-between; background: #f8fafc; padding: 12px 16px; border-radius: 6px; margin-bottom: 16px; border: 1px solid #e2e8f0; }
                table { width: 100%; border-collapse: collapse; margin-top: 10px; }
                th { background: #f1f5f9; padding: 8px; font-size: 11px; text-align: left; text-transform: uppercase; border-bottom: 2px solid #cbd5e1; }
                .signs { display: flex; justify-content: space-between; margin-top: 30px; border-top: 2px dashed #94a3b8; padding-top: 16px; font-size: 11px; }
                .sign-box { text-align: center; width: 30%; border: 1px dashed #cbd5e1; padding: 18px 8px 8px 8px; border-radius: 6px; background: #fafafa; }
            </style>
        </head>
        <body>
            <div class="invoice">
                <div class="header">
                    <div>
                        <h2 style="margin:0; color:#15803d; text-transform:uppercase;">$documentTitle</h2>
                        <div style="font-size:12px; color:#64748b; margin-top:2px;">$documentSubtitle</div>
                    </div>
                    <div style="text-align:right;">
                        <div style="font-weight:bold; font-size:15px; color:#0f172a;">Challan #: #${order.orderNumber}</div>
                        <div style="margin-top:4px;">$docBadgeHtml</div>
                    </div>
                </div>

                <div class="meta-grid">
                    <div>
                        <div style="font-size:11px; color:#64748b; font-weight:bold;">DELIVER TO OUTLET:</div>
                        <div style="font-size:15px; font-weight:bold; color:#0f172a;">${order.shopName}</div>
                        ${if (!order.shopPhone.isNullOrBlank()) "<div style='color:#64748b;'>Phone: ${order.shopPhone}</div>" else ""}${if (!order.shopGstin.isNullOrBlank()) "<div style='color:#64748b; font-size:11px;'>Shop GSTIN: ${order.shopGstin}</div>" else ""}
                    </div>
                    <div style="text-align:right;">
                        <div style="font-size:11px; color:#64748b; font-weight:bold;">DISPATCH DETAILS:</div>
                        <div>Date: <strong>${order.orderDate}</strong></div>
                        ${if (!order.productionGstin.isNullOrBlank()) "<div style='color:#64748b; font-size:11px;'>Kitchen GSTIN: ${order.productionGstin}</div>" else ""}
                    </div>
                </div>

                <table>
                    <thead>
                        <tr>
                            <th style="width:30px; text-align:center;">#</th>
                            <th>Bakery Item Description</th>
                            <th style="width:120px; text-align:center;">Dispatched Qty</th>
                            <th style="width:100px; text-align:right;">Rate (₹)</th>
                            <th style="width:110px; text-align:right;">Amount (₹)</th>
                        </tr>
                    </thead>
                    <tbody>$rowsHtml</tbody>
                </table>

                <div style="background:#f8fafc; padding:14px 18px; border-radius:8px; border:1px solid #e2e8f0; margin-top:14px;">
                    <div style="display:flex; justify-content:space-between; margin-bottom:6px; font-size:12px;">
                        <span>Total Dispatched Quantity:</span>
                        <span><strong style="color:#2563eb; font-size:14px;">${if (totalUnits % 1.0 == 0.0) totalUnits.toInt().toString() else totalUnits.toString()}</strong> Items</span>
                    </div>
                    ${if (isGstActive && exemptSubtotal > 0.0) """
                    <div style="display:flex; justify-content:space-between; margin-bottom:4px; font-size:12px; color:#475569;">
                        <span>Exempted Supply (0% - Fresh Bread, Buns & Rotis):</span>
                        <span>₹${df.format(exemptSubtotal)}</span>
                    </div>
                    """ else ""}$slabsHtml${if (isGstActive && totalCombinedGst > 0.0) """
                    <div style="display:flex; justify-content:space-between; margin-bottom:6px; font-size:12px; font-weight:bold; color:#1e293b; border-top:1px dashed #cbd5e1; padding-top:4px;">
                        <span>Total Combined GST Tax Amount:</span>
                        <span style="color:#2563eb;">₹${df.format(totalCombinedGst)}</span>
                    </div>
                    """ else ""}
                    <div style="display:flex; justify-content:space-between; font-size:15px; font-weight:900; color:#1e3a8a; border-top:2px solid #cbd5e1; padding-top:8px; margin-top:6px;">
                        <span>NET INVOICE VALUATION (Grand Total):</span>
                        <span>₹${df.format(grandTotalValuation)}</span>
                    </div>
                </div>

                ${if (!order.notes.isNullOrBlank()) "<div style='margin-top:12px; padding:8px; background:#fffdf5; border-left:3px solid #f59e0b; font-size:11px;'><strong>Dispatch Notes:</strong> ${order.notes}</div>" else ""}${if (!isGstActive) "<div style='font-size:11px; color:#64748b; text-align:center; margin-top:10px;'>* Non-GST Internal Stock Movement / Transfer Challan. No GST charged. *</div>" else ""}

                <div class="signs">
                    <div class="sign-box">
                        <div>________________________</div>
                        <div style="font-weight:bold; margin-top:4px;">Kitchen Dispatcher</div>
                        <div style="font-size:10px; color:#64748b;">(Dispatched Out)</div>
                    </div>
                    <div class="sign-box">
                        <div>________________________</div>
                        <div style="font-weight:bold; margin-top:4px;">Delivery Driver</div>
                        <div style="font-size:10px; color:#64748b;">(Vehicle Handover)</div>
                    </div>
                    <div class="sign-box">
                        <div>________________________</div>
                        <div style="font-weight:bold; margin-top:4px;">Shop Receiver</div>
                        <div style="font-size:10px; color:#64748b;">(${order.shopName})</div>
                    </div>
                </div>

                <div style="text-align:center; margin-top:18px; font-size:11px; color:#94a3b8;">
                    Bakery Master Enterprise Dispatch System
                </div>
            </div>
        </body>
        </html>
        """.trimIndent()
    }

    // Taxable value and tax split accumulated per GST rate
    data class GstSlabBreakdown(
        val rate: Double,
        var taxable: Double = 0.0,
        var cgst: Double = 0.0,
        var sgst: Double = 0.0,
        var totalTax: Double = 0.0
    )
}
