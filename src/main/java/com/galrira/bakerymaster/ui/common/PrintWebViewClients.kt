/*
 * Turns a loaded WebView page into an Android print job. The base client registers its WebView in
 * PrinterManager.loadingPrintViews when it is created and removes it when the page finishes. It
 * then asks the system PrintManager to print the WebView, with a media size picked from the paper
 * string. The subclasses only fix a job name from a bill number, order number or date, and either
 * pass on the caller's paper size or pin A4 or landscape A4.
 */
package com.galrira.bakerymaster.ui.common

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galrira.bakerymaster.data.model.KitchenOrder
import com.galrira.bakerymaster.data.model.RetailSale
import com.galrira.bakerymaster.util.PrinterManager

/**
 * Prints the page once it has loaded, as PrinterManager.printHtmlReceipt does: the adapter is made
 * only after onPageFinished so the document is not empty. "58mm" and "80mm" print on a thermal
 * roll, "A4L" on landscape A4, anything else on portrait A4.
 */
open class HtmlPrintWebViewClient(
    private val context: Context,
    private val webView: WebView,
    private val jobName: String,
    private val paperSize: String
) : WebViewClient() {
    // Held until the page has loaded, as printHtmlReceipt holds its own.
    init { PrinterManager.loadingPrintViews += webView }

    /**
     * Removed before the print-service check, so the view is released even when printing can't
     * start.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        PrinterManager.loadingPrintViews -= webView
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return
        // Matched in lower case, so "A4L" and "a4l" both pick landscape. Sizes are in mils
        // (thousandths of an inch), so 2280 is about 58 mm, 3150 about 80 mm, and 8000 gives an
        // 8-inch page.
        val mediaSize = when (paperSize.lowercase()) {
            "58mm" -> PrintAttributes.MediaSize("Thermal_58mm", "Thermal 58mm Roll", 2280, 8000)
            "80mm" -> PrintAttributes.MediaSize("Thermal_80mm", "Thermal 80mm Roll", 3150, 8000)
            "a4l" -> PrintAttributes.MediaSize.ISO_A4.asLandscape()
            else -> PrintAttributes.MediaSize.ISO_A4
        }
        // 300 dpi and no margins, so the content uses the full paper width.
        val attributes = PrintAttributes.Builder()
            .setMediaSize(mediaSize)
            .setResolution(PrintAttributes.Resolution("res1", "300dpi", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), attributes)
    }
}

/**
 * The sale is used only for the job name.
 */
class RetailReceiptThermalWebViewClient(context: Context, webView: WebView, sale: RetailSale, paperSize: String) :
    HtmlPrintWebViewClient(context, webView, "Receipt_${sale.billNumber}", paperSize)

class RetailReceiptA4WebViewClient(context: Context, webView: WebView, sale: RetailSale) :
    HtmlPrintWebViewClient(context, webView, "Invoice_${sale.billNumber}", "A4")

class KotSlipThermalWebViewClient(context: Context, webView: WebView, order: KitchenOrder, paperSize: String) :
    HtmlPrintWebViewClient(context, webView, "KOT_${order.orderNumber}", paperSize)

class KotSlipWebViewClient(context: Context, webView: WebView, order: KitchenOrder) :
    HtmlPrintWebViewClient(context, webView, "KOT_${order.orderNumber}", "A4")

class ConsolidatedMasterSheetWebViewClient(context: Context, webView: WebView, date: String) :
    HtmlPrintWebViewClient(context, webView, "Baking_Sheet_$date", "A4")

/**
 * The only client pinned to landscape A4.
 */
class OverallBakingMatrixWebViewClient(context: Context, webView: WebView, date: String) :
    HtmlPrintWebViewClient(context, webView, "Shop_Matrix_$date", "A4L")

class DispatchInvoiceThermalWebViewClient(context: Context, webView: WebView, order: KitchenOrder, paperSize: String) :
    HtmlPrintWebViewClient(context, webView, "Dispatch_${order.orderNumber}", paperSize)

class DispatchInvoiceWebViewClient(context: Context, webView: WebView, order: KitchenOrder) :
    HtmlPrintWebViewClient(context, webView, "Dispatch_${order.orderNumber}", "A4")
