/*
 * Builds bakery receipt and kitchen-order messages as WhatsApp-styled text and hands them to
 * Android through intents, and separately renders a receipt as a standalone HTML string. Both
 * share functions follow the same path: assemble the message with buildString, strip the target
 * phone down to digits, and open an api.whatsapp.com send link when at least ten digits remain.
 * Otherwise they fall back to a generic plain-text share chooser. An exception thrown inside the
 * try block is caught and reported as a short Toast. The HTML generator needs no Context and only
 * returns markup sized for a narrow receipt column.
 */
package com.galrira.bakerymaster.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.net.URLEncoder

/**
 * Holds no state, so each call depends only on its arguments and the given Context.
 */
object ShareUtils {

    fun shareReceiptToWhatsApp(
        context: Context,
        billNumber: String,
        shopName: String,
        customerPhone: String?,
        itemsSummary: String,
        grandTotal: Double,
        date: String
    ) {
        // Asterisk-wrapped labels render as bold in WhatsApp. itemsSummary is inserted verbatim
        // between the dashed separators, so the caller controls its line breaks.
        val message = buildString {
            append("🧾 *BAKERY MASTER - RETAIL INVOICE*\n")
            append("🏪 *Shop:* $shopName\n")
            append("📅 *Date:* $date\n")
            append("🔢 *Bill Number:* #$billNumber\n")
            append("--------------------------------\n")
            append(itemsSummary)
            append("\n--------------------------------\n")
            // String.format without a Locale uses the device default and rounds to two decimals,
            // so 125.5 becomes "125.50"; some locales print a comma as the separator.
            append("💰 *Grand Total: ₹${String.format("%.2f", grandTotal)}*\n")
            append("✨ *Thank you for your visit!*")
        }

        try {
            // Every non-digit is removed, so "+91 98765-43210" becomes "919876543210". A null
            // phone stays null and leads to the chooser branch.
            val formattedPhone = customerPhone?.replace("[^0-9]".toRegex(), "")
            if (!formattedPhone.isNullOrBlank() && formattedPhone.length >= 10) {
                // Exactly ten digits get "91" prepended, so "9876543210" becomes "919876543210".
                // Eleven or more digits are passed through unchanged.
                val fullPhone = if (formattedPhone.length == 10) "91$formattedPhone" else formattedPhone
                // URLEncoder form-encodes the message, turning spaces into '+' and newlines and
                // emoji into percent escapes, so the whole receipt travels as the single text
                // query parameter.
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=$fullPhone&text=${URLEncoder.encode(message, "UTF-8")}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // ACTION_VIEW on an https URI goes to whichever app handles the link. If nothing
                // resolves it, startActivity throws and the catch below shows the Toast.
                context.startActivity(intent)
            } else {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, message)
                    type = "text/plain"
                }
                // The chooser lists every app that accepts text/plain, so the receipt can still be
                // shared when no usable phone was given.
                context.startActivity(Intent.createChooser(sendIntent, "Share Receipt via"))
            }
        } catch (e: Exception) {
            Toast.makeText(context, "WhatsApp not installed or error: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareKitchenOrderToWhatsApp(
        context: Context,
        orderNumber: String,
        shopName: String,
        kitchenName: String,
        kitchenPhone: String?,
        itemsSummary: String,
        totalAmount: Double,
        notes: String?
    ) {
        val message = buildString {
            append("🏭 *BAKERY MASTER - KITCHEN REQUISITION*\n")
            append("🏪 *Branch Outlet:* $shopName\n")
            append("👩‍🍳 *Production Kitchen:* $kitchenName\n")
            append("📦 *Order Number:* #$orderNumber\n")
            append("--------------------------------\n")
            append("*ITEMS REQUIRED:*\n")
            append(itemsSummary)
            append("\n--------------------------------\n")
            // The estimate line appears only for a positive amount; zero or negative totals omit
            // it entirely.
            if (totalAmount > 0) {
                append("💵 *Estimated Total: ₹${String.format("%.2f", totalAmount)}*\n")
            }
            // Null, empty and whitespace-only notes all skip the notes line.
            if (!notes.isNullOrBlank()) {
                append("📝 *Notes:* $notes\n")
            }
            append("⚡ *Please schedule batch baking.*")
        }

        try {
            val formattedPhone = kitchenPhone?.replace("[^0-9]".toRegex(), "")
            if (!formattedPhone.isNullOrBlank() && formattedPhone.length >= 10) {
                // Same ten-digit "91" prefix rule as the receipt share.
                val fullPhone = if (formattedPhone.length == 10) "91$formattedPhone" else formattedPhone
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=$fullPhone&text=${URLEncoder.encode(message, "UTF-8")}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            } else {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, message)
                    type = "text/plain"
                }
                context.startActivity(Intent.createChooser(sendIntent, "Send Order to Kitchen via"))
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Share error: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each Triple is read as name, quantity and line total. Quantity is a Double rendered with
     * toString, so 2.0 prints as "2.0", while the total is formatted to two decimals.
     */
    fun generateHtmlInvoice(
        shopName: String,
        shopPhone: String?,
        shopAddress: String?,
        billNumber: String,
        date: String,
        customerName: String?,
        customerPhone: String?,
        items: List<Triple<String, Double, Double>>, // Name, Qty, Total
        subtotal: Double,
        discount: Double,
        tax: Double,
        grandTotal: Double,
        paymentMethod: String
    ): String {
        // Each item becomes one table row. trimIndent strips the raw string's shared leading
        // indentation before the rows are joined with newlines.
        val itemsHtml = items.joinToString("\n") { (name, qty, total) ->
            """
            <tr>
                <td style="padding: 4px 0; font-size: 13px;">$name</td>
                <td style="text-align: center; font-size: 13px;">$qty</td>
                <td style="text-align: right; font-size: 13px;">₹${String.format("%.2f", total)}</td>
            </tr>
            """.trimIndent()
        }

        // Optional parts collapse to empty strings. Shop phone and address appear only when
        // non-blank, and the customer line appears only when a name exists; a null customer phone
        // then prints as empty parentheses. Discount and tax rows appear only when above zero. The
        // grand total is printed as passed in, not recomputed from subtotal, discount and tax. The
        // payment method is uppercased, so "cash" shows as "CASH".
        return """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="utf-8">
            <style>
                body { font-family: monospace, sans-serif; padding: 20px; color: #111; max-width: 320px; margin: 0 auto; }
                .center { text-align: center; }
                .bold { font-weight: bold; }
                .divider { border-top: 1px dashed #444; margin: 8px 0; }
                table { width: 100%; border-collapse: collapse; }
            </style>
        </head>
        <body>
            <div class="center bold" style="font-size: 16px;">BAKERY MASTER</div>
            <div class="center bold" style="font-size: 14px;">$shopName</div>
            ${if (!shopPhone.isNullOrBlank()) "<div class='center' style='font-size: 11px;'>Phone: $shopPhone</div>" else ""}
            ${if (!shopAddress.isNullOrBlank()) "<div class='center' style='font-size: 11px;'>$shopAddress</div>" else ""}
            <div class="divider"></div>
            <div style="font-size: 12px;"><b>Bill:</b> #$billNumber | <b>Date:</b> $date</div>
            ${if (!customerName.isNullOrBlank()) "<div style='font-size: 12px;'><b>Customer:</b> $customerName (${customerPhone ?: ""})</div>" else ""}
            <div class="divider"></div>
            <table>
                <thead>
                    <tr style="border-bottom: 1px solid #ddd;">
                        <th style="text-align: left; font-size: 12px;">Item</th>
                        <th style="text-align: center; font-size: 12px;">Qty</th>
                        <th style="text-align: right; font-size: 12px;">Amt</th>
                    </tr>
                </thead>
                <tbody>
                    $itemsHtml
                </tbody>
            </table>
            <div class="divider"></div>
            <table style="font-size: 12px;">
                <tr><td>Subtotal:</td><td style="text-align: right;">₹${String.format("%.2f", subtotal)}</td></tr>
                ${if (discount > 0) "<tr><td>Discount:</td><td style='text-align: right;'>-₹${String.format("%.2f", discount)}</td></tr>" else ""}
                ${if (tax > 0) "<tr><td>Tax / GST:</td><td style='text-align: right;'>+₹${String.format("%.2f", tax)}</td></tr>" else ""}
                <tr class="bold" style="font-size: 15px; border-top: 1px solid #111;">
                    <td style="padding-top: 4px;">Grand Total:</td>
                    <td style="text-align: right; padding-top: 4px;">₹${String.format("%.2f", grandTotal)}</td>
                </tr>
            </table>
            <div style="font-size: 11px; margin-top: 6px;">Payment: <b>${paymentMethod.uppercase()}</b></div>
            <div class="divider"></div>
            <div class="center" style="font-size: 11px;">Thank You! Please Visit Again!</div>
        </body>
        </html>
        """.trimIndent()
    }
}
