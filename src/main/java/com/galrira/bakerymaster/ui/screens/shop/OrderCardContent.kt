/*
 * Draws one shop-to-kitchen supply order as a card inside the caller's column. The card has a
 * header with the number, date and status chip, then the kitchen, one line per item comparing
 * requested and fulfilled quantities, an optional bill total and notes, and a row of action
 * buttons. The caller supplies the status colors, icon and label; the card itself reads
 * details.status only to choose between the cancel and delete buttons. Except for printing, the
 * buttons do no work here: they write into MutableState holders the caller owns, and the screen's
 * dialogs react to those values. Item quantities on the card and on the printed slip both pass
 * through qty, so the two show the same numbers.
 */
package com.galrira.bakerymaster.ui.screens.shop

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.ShopKitchenOrderDetails
import com.galrira.bakerymaster.data.model.ShopKitchenOrderItem
import com.galrira.bakerymaster.data.model.UserData
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.borderSubtle
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.successGreen
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.textSecondary
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.neutralSurface
import com.galrira.bakerymaster.util.PrinterManager
import java.util.Locale

/**
 * context is used only for printing and user only for the shop name on the slip; the four state
 * holders are written by the buttons and never read here.
 */
@Composable
internal fun ColumnScope.OrderCardContent(
    details: ShopKitchenOrderDetails,
    statusBg: Color,
    statusText: Color,
    statusIcon: String,
    statusLabel: String,
    context: Context,
    user: UserData,
    showPrinterSettings: MutableState<Boolean>,
    cancellingOrder: MutableState<ShopKitchenOrderDetails?>,
    cancelReasonText: MutableState<String>,
    deletingOrder: MutableState<ShopKitchenOrderDetails?>
) {
    Column(modifier = Modifier.padding(14.dp)) {
        // SpaceBetween keeps number and date on the left and pushes the status chip to the right
        // edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("#${details.orderNumber}", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, color = brandBlueDark)
                Text("📅 ${details.orderDate}", fontSize = 12.sp, color = textMuted)
            }
            // The border reuses the text color at 30% alpha.
            Surface(shape = RoundedCornerShape(8.dp), color = statusBg, border = androidx.compose.foundation.BorderStroke(1.dp, statusText.copy(alpha = 0.3f))) {
                StatusChip(statusIcon, statusLabel, statusText)
            }
        }
        Spacer(Modifier.height(8.dp))
        // A null productionName shows a fixed plant name here, while the printed slip shows "-"
        // for the same case.
        Text("🏭 Kitchen: ${details.productionName ?: "Central Production Plant"}", fontSize = 12.sp, color = textSecondary, fontWeight = FontWeight.SemiBold)
        HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = borderSubtle)
        Text("Requisition & Supply Items:", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = textMuted)
        Spacer(Modifier.height(6.dp))

        // An empty item list draws no rows, but the total, notes and buttons still appear.
        for (item in details.items) {
            // Without a fulfilled quantity the requested one counts. Requested 10, fulfilled 8
            // gives finalQty 8 and diff -2; fulfilled null gives finalQty 10, diff 0 and no
            // highlight.
            val finalQty = item.fulfilledQuantity ?: item.quantity
            val diff = finalQty - item.quantity
            // Highlight items whose fulfilled quantity differs from the requested one
            val isChanged = item.fulfilledQuantity != null && diff != 0.0
            // Unchanged items get a transparent surface with no border, so only changed lines
            // stand out.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                shape = RoundedCornerShape(8.dp),
                color = if (isChanged) appBackground else Color.Transparent,
                border = if (isChanged) androidx.compose.foundation.BorderStroke(1.dp, borderSubtle) else null
            ) {
                ItemRow(isChanged, item, diff, finalQty, item.quantity)
            }
        }
        // The total row appears only for a positive amount; zero or negative totals hide it.
        if (details.totalAmount > 0) {
            Spacer(Modifier.height(6.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(neutralSurface, RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Fulfilled Bill Amount:", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textPrimary)
                Text("₹${String.format("%.2f", details.totalAmount)}", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = brandBlueDark)
            }
        }
        // isNullOrBlank hides whitespace-only notes, using the same test as the slip.
        if (!details.notes.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = appBackground) {
                NotesContent(details)
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The summary is rebuilt on each recomposition as one line per item, and the print and
            // printer-settings buttons share it.
            val summary = details.items.joinToString("\n") { itemSummary(it) }
            OutlinedButton(
                onClick = { printOrderSummary(context, details, user, summary) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = successGreen),
                border = androidx.compose.foundation.BorderStroke(1.dp, successGreen),
                contentPadding = PaddingValues(8.dp, 6.dp)
            ) { PrintLabel() }
            OutlinedButton(
                onClick = { openPrinterSettings(context, details, user, summary, showPrinterSettings) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = brandBlue),
                border = androidx.compose.foundation.BorderStroke(1.dp, brandBlue),
                contentPadding = PaddingValues(8.dp, 6.dp)
            ) { PrinterSettingsLabel() }
            // Status strings are compared exactly. Only "pending" and "preparing" get the cancel
            // button; any other value, including unknown ones, gets delete. The weights 1, 1 and
            // 0.9 or 0.8 make the third button slightly narrower.
            if (details.status == "pending" || details.status == "preparing") {
                OutlinedButton(
                    onClick = { cancelOrder(details, cancellingOrder, cancelReasonText) },
                    modifier = Modifier.weight(0.9f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = dangerRed),
                    border = androidx.compose.foundation.BorderStroke(1.dp, dangerRed),
                    contentPadding = PaddingValues(8.dp, 6.dp)
                ) { CancelLabel(details) }
            } else {
                OutlinedButton(
                    onClick = { deleteOrder(details, deletingOrder) },
                    modifier = Modifier.weight(0.8f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF64758B)),
                    border = androidx.compose.foundation.BorderStroke(1.dp, borderMedium),
                    contentPadding = PaddingValues(8.dp, 6.dp)
                ) { DeleteLabel() }
            }
        }
    }
}

// Quantities without a trailing ".0" and with at most two decimals: 5.0 -> "5", 1.5 -> "1.5".
private fun qty(d: Double): String = String.format(Locale.US, "%.2f", d).trimEnd('0').trimEnd('.')

@Composable
private fun StatusChip(statusIcon: String, statusLabel: String, statusText: Color) {
    // trim drops the leading space when the icon is empty, so icon "" and label "Done" show
    // "Done".
    Text(
        "$statusIcon $statusLabel".trim(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = statusText,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

// One line: the quantity the shop gets and, when the kitchen changed it, the one asked for and the difference.
@Composable
private fun ItemRow(isChanged: Boolean, item: ShopKitchenOrderItem, diff: Double, finalQty: Double, requested: Double) {
    // The name takes all spare width through weight(1f), which keeps the quantities right-aligned.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(item.itemName, modifier = Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)
        // The requested amount and arrow appear only for changed rows. Requested 10, fulfilled 8,
        // unit kg reads "10 → 8 kg (-2)".
        if (isChanged) Text("${qty(requested)} → ", fontSize = 11.sp, color = textMuted)
        Text("${qty(finalQty)} ${item.unit}", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = brandBlueDark)
        if (isChanged) {
            // qty already adds the minus sign for negative diffs, so only positives need "+". More
            // than requested shows green and less shows red.
            Text(" (${if (diff > 0) "+" else ""}${qty(diff)})", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = if (diff > 0) successGreen else dangerRed)
        }
    }
}

@Composable
private fun NotesContent(details: ShopKitchenOrderDetails) {
    // Only called after the non-blank check, so the note text is never null here.
    Text("📝 ${details.notes}", modifier = Modifier.padding(8.dp), fontSize = 12.sp, color = textSecondary)
}

/**
 * Builds one slip line from the fulfilled-or-requested quantity; 12.0 pieces of Bread gives "Bread
 * x 12 pcs".
 */
private fun itemSummary(item: ShopKitchenOrderItem): String = "${item.itemName} x ${qty(item.fulfilledQuantity ?: item.quantity)} ${item.unit}"

// The order slip: on the saved Bluetooth thermal printer when there is one, else through Android's print service.
private fun printOrderSummary(context: Context, details: ShopKitchenOrderDetails, user: UserData, summary: String) {
    // The slip is plain text with dashed separators around the item summary, so it suits both the
    // thermal printer and a preformatted HTML block.
    val slip = buildString {
        append("SUPPLY ORDER #${details.orderNumber}\n")
        // The shop name comes from the signed-in user, not from the order.
        append("Shop: ${user.name}\nKitchen: ${details.productionName ?: "-"}\n")
        append("Date: ${details.orderDate}  Status: ${details.status}\n")
        append("--------------------------------\n$summary\n--------------------------------\n")
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        if (details.totalAmount > 0) append("Total: Rs ${String.format(Locale.US, "%.2f", details.totalAmount)}\n")
        if (!details.notes.isNullOrBlank()) append("Notes: ${details.notes}\n")
    }
    // Bluetooth is tried only when a printer has been saved; otherwise the HTML route is used
    // straight away.
    if (PrinterManager.hasSavedPrinter(context)) {
        val result = PrinterManager.printBluetoothReceipt(context, slip)
        // On failure the toast shows PrinterManager's message and warns that the fallback is
        // opening.
        Toast.makeText(context, if (result.success) "✓ Order slip printed" else "${result.message}. Opening Print Spooler...", Toast.LENGTH_SHORT).show()
        // Only a successful Bluetooth print stops here; a failure falls through to the HTML print.
        if (result.success) return
    }
    // htmlEncode makes characters such as < and & in names or notes show literally, and pre keeps
    // the line breaks and dash alignment. The print job is named after the order number.
    PrinterManager.printHtmlReceipt(context, "Order_${details.orderNumber}", "<html><body><pre>${TextUtils.htmlEncode(slip)}</pre></body></html>")
}

// Printer setup for the slip: the screen shows PrinterSettingsDialog while the flag is set.
@Suppress("UNUSED_PARAMETER")
private fun openPrinterSettings(context: Context, details: ShopKitchenOrderDetails, user: UserData, summary: String, showPrinterSettings: MutableState<Boolean>) {
    // Only the flag is set; the other parameters are unused, which the suppression covers.
    showPrinterSettings.value = true
}

// Opens the screen's cancel dialog (direct cancel or cancellation request, by status) with an empty reason.
private fun cancelOrder(details: ShopKitchenOrderDetails, cancellingOrder: MutableState<ShopKitchenOrderDetails?>, cancelReasonText: MutableState<String>) {
    // The reason is cleared so text typed for an earlier order does not carry over into this
    // dialog.
    cancelReasonText.value = ""
    cancellingOrder.value = details
}

private fun deleteOrder(details: ShopKitchenOrderDetails, deletingOrder: MutableState<ShopKitchenOrderDetails?>) {
    // Only marks the order for the caller's delete confirmation; nothing is deleted here.
    deletingOrder.value = details
}

@Composable
private fun PrintLabel() {
    // The icon has no content description because the text next to it already labels the button.
    Icon(Icons.Default.Print, contentDescription = null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Print Slip", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun PrinterSettingsLabel() {
    Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Printer", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun CancelLabel(details: ShopKitchenOrderDetails) {
    // Only pending and preparing orders reach this label: pending reads "Cancel" and preparing
    // reads "Request Cancel".
    Text(if (details.status == "pending") "Cancel" else "Request Cancel", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun DeleteLabel() {
    Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Delete", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}
