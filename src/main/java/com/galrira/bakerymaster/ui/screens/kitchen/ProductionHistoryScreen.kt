/*
 * Lists a kitchen's past orders for a chosen date range or month, with a details dialog and
 * printing of kitchen slips and dispatch invoices. ProductionHistoryScreen holds the filter inputs
 * and the fetched orders. Its load function checks those inputs, then calls getKitchenOrders with
 * either the month or the start and end dates. Each order card receives three shared state holders
 * and only writes an order into one of them. LaunchedEffect blocks keyed on two of the holders
 * print the order and then reset the holder, and a non-null viewingOrder shows OrderDetailsDialog
 * until it is dismissed.
 */
package com.galrira.bakerymaster.ui.screens.kitchen

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.KitchenOrder
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.common.KitchenSlipPrinter
import com.galrira.bakerymaster.util.PrinterManager
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.galrira.bakerymaster.ui.common.qtyText

/** The text inside a status badge; the caller picks the badge's colour. */
@Composable
fun OrderStatusLabel(order: KitchenOrder) {
    // The status string is shown as stored, only upper-cased, so dispatched becomes DISPATCHED.
    // The text stays textPrimary whatever colour the badge behind it has.
    Text(
        order.status.uppercase(),
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold,
        color = textPrimary,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
    )
}

/**
 * Opens on the last seven days and fetches them at once. The Show button runs load again with
 * whatever filter is typed at that moment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductionHistoryScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Strict parsing, so "2025-13-40" is refused rather than rolled over.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { isLenient = false } }
    // The month input gets the same strict parsing as the dates.
    val monthFormat = remember { SimpleDateFormat("yyyy-MM", Locale.getDefault()).apply { isLenient = false } }
    var byMonth by remember { mutableStateOf(false) }
    // The default range runs from today minus six days through today, which is seven days
    // inclusive. For example, on the 10th the range starts on the 4th.
    var startDate by remember { mutableStateOf(dateFormat.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -6) }.time)) }
    var endDate by remember { mutableStateOf(dateFormat.format(Date())) }
    var month by remember { mutableStateOf(monthFormat.format(Date())) }
    var orders by remember { mutableStateOf<List<KitchenOrder>>(emptyList()) }
    // Empty until a load succeeds, so the top bar's second line is blank at first.
    var kitchenName by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // The order cards only put an order into one of these; this screen does the work.
    val orderToPrintInvoice = remember { mutableStateOf<KitchenOrder?>(null) }
    val orderToPrint = remember { mutableStateOf<KitchenOrder?>(null) }
    val viewingOrder = remember { mutableStateOf<KitchenOrder?>(null) }

    // SimpleDateFormat.parse throws on text it cannot read, so any exception counts as invalid.
    fun valid(text: String, format: SimpleDateFormat) = try { format.parse(text) != null } catch (e: Exception) { false }

    fun load() {
        // Only the fields of the active mode are checked. Dates left in the hidden mode do not
        // block a month search, and the reverse also holds.
        if (byMonth && !valid(month, monthFormat)) {
            Toast.makeText(context, "Enter the month as yyyy-MM", Toast.LENGTH_SHORT).show(); return
        }
        // startDate > endDate compares strings, which orders dates correctly when both are written
        // in full yyyy-MM-dd form; for example, 2025-03-09 sorts before 2025-03-10. An invalid
        // filter returns before anything is launched, so the old list stays on screen.
        if (!byMonth && (!valid(startDate, dateFormat) || !valid(endDate, dateFormat) || startDate > endDate)) {
            Toast.makeText(context, "Enter a date range as yyyy-MM-dd, from before to", Toast.LENGTH_SHORT).show(); return
        }
        scope.launch {
            isLoading = true
            try {
                val api = RetrofitClient(context).getApiService()
                // Only the parameters of the active mode are sent, so a month and a date range are
                // never combined in one request.
                val response = if (byMonth) api.getKitchenOrders(month = month) else api.getKitchenOrders(startDate = startDate, endDate = endDate)
                if (response.isSuccessful && response.body()?.success == true) {
                    // Both fields are replaced together on success. Missing values become empty,
                    // so neither the list nor the title ever holds null.
                    orders = response.body()?.data?.orders.orEmpty()
                    kitchenName = response.body()?.data?.kitchenName.orEmpty()
                } else {
                    Toast.makeText(context, response.body()?.message ?: "Could not load history", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
            }
        }
    }

    LaunchedEffect(Unit) { load() }
    // Printing runs when a card sets orderToPrint, and thermal output is chosen when a printer has
    // been saved. Resetting the holder to null afterwards runs this effect again with null, which
    // does nothing, and lets the same order be printed again. Without the reset, setting the same
    // order a second time would leave the key unchanged and the effect would not restart.
    LaunchedEffect(orderToPrint.value) {
        orderToPrint.value?.let { KitchenSlipPrinter.printKotSlip(context, it, isThermal = PrinterManager.hasSavedPrinter(context)); orderToPrint.value = null }
    }
    // The dispatch invoice follows the same pattern through its own holder, so the two kinds of
    // print never overwrite each other's request.
    LaunchedEffect(orderToPrintInvoice.value) {
        orderToPrintInvoice.value?.let { KitchenSlipPrinter.printDispatchInvoice(context, it, isThermal = PrinterManager.hasSavedPrinter(context)); orderToPrintInvoice.value = null }
    }

    // Dismissing the dialog clears the holder, which removes the dialog from composition.
    viewingOrder.value?.let { order -> OrderDetailsDialog(order) { viewingOrder.value = null } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Production History", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        Text(kitchenName, fontSize = 11.sp, color = Color.White.copy(alpha = 0.8f))
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlueDeep, titleContentColor = Color.White)
            )
        },
        containerColor = appBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = !byMonth, onClick = { byMonth = false }, label = { Text("Date Range") })
                FilterChip(selected = byMonth, onClick = { byMonth = true }, label = { Text("Month") })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                if (byMonth) {
                    OutlinedTextField(month, { month = it }, label = { Text("Month (yyyy-MM)") }, singleLine = true, modifier = Modifier.weight(1f))
                } else {
                    OutlinedTextField(startDate, { startDate = it }, label = { Text("From") }, singleLine = true, modifier = Modifier.weight(1f))
                    OutlinedTextField(endDate, { endDate = it }, label = { Text("To") }, singleLine = true, modifier = Modifier.weight(1f))
                }
                // The filter is not applied as the user types, so nothing is fetched until Show is
                // pressed.
                Button(onClick = { load() }, modifier = Modifier.padding(top = 6.dp)) { Text("Show") }
            }
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 4.dp))
            // The count is the size of the last loaded list, so it can lag behind a filter that
            // was edited but not yet shown.
            Text("${orders.size} orders", color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(vertical = 6.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(orders, key = { it.id }) { order ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        // The card gets the holders themselves rather than callbacks, so writing
                        // to one of them from inside the card triggers the effects and the dialog
                        // above.
                        HistoryOrderCard(order, orderToPrintInvoice, orderToPrint, viewingOrder)
                    }
                }
            }
        }
    }
}

/** The order's lines with what was ordered and what the kitchen actually sent. */
@Composable
private fun OrderDetailsDialog(order: KitchenOrder, onDismiss: () -> Unit) {
    // Only dispatched or completed orders have had quantities sent, so fulfilled amounts and
    // variance are shown for those two statuses only.
    val sent = order.status == "dispatched" || order.status == "completed"
    // The body is capped at 420dp and scrolls, so an order with many lines stays inside the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Order #${order.orderNumber}", fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // Shop, date and status always appear. The production unit appears only when it is
                // present, and the notes only when they are present and not blank.
                Text("🏪 ${order.shopName} • ${order.orderDate} • ${order.status.uppercase()}", fontSize = 12.sp, color = textMuted)
                order.productionUnitName?.let { Text("🍳 $it", fontSize = 12.sp, color = textMuted) }
                if (!order.notes.isNullOrBlank()) Text("📝 ${order.notes}", fontSize = 12.sp, color = textMuted)
                order.items.forEach { item ->
                    HorizontalDivider(Modifier.padding(vertical = 6.dp))
                    Text(item.itemName, fontWeight = FontWeight.Bold, color = textPrimary, fontSize = 14.sp)
                    Text(
                        "Ordered: ${qtyText(item.quantity)} ${item.unit}" + if (sent) " · Fulfilled: ${qtyText(item.fulfilledQuantity)} ${item.unit}" else "",
                        fontSize = 12.sp, color = textPrimary
                    )
                    // A variance of exactly 0.0 is hidden, so the red figure appears only on lines
                    // where the amount sent differs from the amount ordered.
                    if (sent && item.varianceQuantity != 0.0) {
                        Text("Variance: ${qtyText(item.varianceQuantity)}", fontSize = 12.sp, color = dangerRed)
                    }
                    // The kitchen's notes appear on a line only when they are not blank.
                    if (item.productionNotes.isNotBlank()) Text("Kitchen: ${item.productionNotes}", fontSize = 12.sp, color = textMuted)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } }
    )
}
