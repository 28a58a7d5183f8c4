/*
 * Lists one kitchen day's orders, filtered by status, and moves them from pending to preparing to
 * dispatched. selectedDate and selectedStatus key a LaunchedEffect, so changing either calls load;
 * load replaces data on success and seeds per-line quantity and note drafts. Orders in preparing
 * show editable lines backed by those two maps. Dispatch sends the edited lines with the status
 * change through updateStatus, which marks the order busy and reloads after success. Any order can
 * print a KOT slip, and dispatched or completed orders can also print an invoice, through
 * KitchenSlipPrinter.
 */
package com.galrira.bakerymaster.ui.screens.kitchen

import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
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
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.AdjustedItemPayload
import com.galrira.bakerymaster.data.model.KitchenOrder
import com.galrira.bakerymaster.data.model.KitchenOrdersResponse
import com.galrira.bakerymaster.data.model.UpdateOrderStatusRequest
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.common.KitchenSlipPrinter
import com.galrira.bakerymaster.util.PrinterManager
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.successGreen
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.neutralSurface
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.galrira.bakerymaster.ui.common.qtyText

/**
 * Each pair holds the filter key sent to getKitchenOrders and used to look up its count, then the
 * tab label. "all" is sent as a key like the others.
 */
private val statusTabs = listOf("all" to "All", "pending" to "Pending", "preparing" to "Preparing",
    "dispatched" to "Dispatched", "completed" to "Completed", "cancelled" to "Cancelled")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KitchenOrdersScreen(onLogoutClick: () -> Unit, onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Computed once from the stored session. A role of admin or superadmin in any letter case
    // counts; a missing user does not.
    val isAdmin = remember { SessionManager(context).getUser()?.role?.lowercase() in listOf("admin", "superadmin") }
    // The default locale is used for both the date label and the singleDate query, and shiftDate
    // parses the same text back with this format.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    var selectedDate by remember { mutableStateOf(dateFormat.format(Date())) }
    var selectedStatus by remember { mutableStateOf("all") }
    var data by remember { mutableStateOf<KitchenOrdersResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    // Id of the order whose status change is in flight. It disables that order's action button and
    // is reset to null when the request ends.
    var busyOrderId by remember { mutableStateOf<Int?>(null) }
    // Raw text per order line id, so partial input such as "3." survives recomposition (see KitchenOrderItemContent).
    val adjustedQuantitiesMap = remember { mutableStateMapOf<Int, String>() }
    // Note drafts per order line id. Each is seeded from the saved production note and sent with a
    // dispatch.
    val adjustedNotesMap = remember { mutableStateMapOf<Int, String>() }

    fun load() {
        scope.launch {
            // isLoading is set inside the coroutine. On failure, data is left unchanged, so the
            // previous list stays on screen under the Toast.
            isLoading = true
            try {
                val response = RetrofitClient(context).getApiService().getKitchenOrders(status = selectedStatus, singleDate = selectedDate)
                if (response.isSuccessful && response.body()?.success == true) {
                    data = response.body()?.data
                    // Lines start at the ordered quantity and the kitchen's saved note; typed text is kept across reloads.
                    data?.orders?.flatMap { it.items }?.forEach { item ->
                        if (item.id !in adjustedQuantitiesMap) adjustedQuantitiesMap[item.id] = qtyText(item.quantity)
                        if (item.id !in adjustedNotesMap) adjustedNotesMap[item.id] = item.productionNotes
                    }
                } else {
                    Toast.makeText(context, response.body()?.message ?: "Could not load orders", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
            }
        }
    }

    // For any status other than dispatched, items is null and only the status is sent.
    fun updateStatus(order: KitchenOrder, status: String) {
        // Only a dispatch carries the adjusted lines; what the kitchen typed is what the shop receives.
        val items = if (status == "dispatched") order.items.map {
            // Each line's text is parsed as a Double: "8" gives 8.0 and "3." gives 3.0, while
            // empty or non-numeric text gives 0.0. The note is trimmed, and a missing note becomes
            // empty.
            AdjustedItemPayload(it.id, adjustedQuantitiesMap[it.id]?.toDoubleOrNull() ?: 0.0, adjustedNotesMap[it.id].orEmpty().trim())
        } else null
        scope.launch {
            // Set inside the launched coroutine so it covers the request; the finally clears it
            // even after an exception.
            busyOrderId = order.id
            try {
                val response = RetrofitClient(context).getApiService().updateOrderStatus(UpdateOrderStatusRequest(order.id, status, items = items))
                if (response.isSuccessful && response.body()?.success == true) {
                    Toast.makeText(context, response.body()?.message ?: "Order updated", Toast.LENGTH_SHORT).show()
                    // Reloading moves the order to its new status and updates the tab counts.
                    load()
                } else {
                    // Rejections use the longer Toast and show the server's message when there is
                    // one.
                    Toast.makeText(context, response.body()?.message ?: "Update failed", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                busyOrderId = null
            }
        }
    }

    fun shiftDate(days: Int) {
        // A date that parses to null falls back to today before the shift. Calendar handles month
        // and year ends, so +1 on the last day of a month gives the first of the next.
        val cal = Calendar.getInstance().apply { time = dateFormat.parse(selectedDate) ?: Date(); add(Calendar.DAY_OF_MONTH, days) }
        selectedDate = dateFormat.format(cal.time)
    }

    // Runs on first composition and again whenever the date or filter changes. Each run calls
    // load, which reads the current values.
    LaunchedEffect(selectedDate, selectedStatus) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Kitchen Orders", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        // Empty until the first load succeeds.
                        Text(data?.kitchenName.orEmpty(), fontSize = 11.sp, color = Color.White.copy(alpha = 0.8f))
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }
                },
                actions = {
                    IconButton(onClick = { load() }, content = syncIcon)
                    IconButton(onClick = onLogoutClick, content = logoutIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlueDeep, titleContentColor = Color.White)
            )
        },
        containerColor = appBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { shiftDate(-1) }) { Icon(Icons.Default.ChevronLeft, contentDescription = "Previous day") }
                Text("📅 $selectedDate", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = { shiftDate(1) }) { Icon(Icons.Default.ChevronRight, contentDescription = "Next day") }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each tab's count comes from the response under the same key as the tab. A
                // missing key shows 0, as in "Pending (0)".
                statusTabs.forEach { (key, label) ->
                    FilterChip(
                        selected = selectedStatus == key,
                        onClick = { selectedStatus = key },
                        label = { Text("$label (${data?.counts?.get(key) ?: 0})", fontSize = 12.sp) }
                    )
                }
            }
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            val orders = data?.orders.orEmpty()
            // Hidden while a fetch is running. It also shows after a failed first load, because
            // data is still null then.
            if (orders.isEmpty() && !isLoading) {
                Text("No orders for this day", color = textMuted, modifier = Modifier.padding(24.dp))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying by order id keeps each card's composition tied to its order when the list
                // is reloaded or reordered.
                items(orders, key = { it.id }) { order ->
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text("Order #${order.orderNumber}", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = textPrimary)
                                    Text("🏪 ${order.shopName}", fontSize = 12.sp, color = brandBlueDark, fontWeight = FontWeight.Bold)
                                    // An admin sees every kitchen's orders, so each says whose it is.
                                    if (isAdmin) Text("🍳 ${order.productionUnitName.orEmpty()}", fontSize = 11.sp, color = textMuted)
                                }
                                Surface(shape = RoundedCornerShape(6.dp), color = neutralSurface) { OrderStatusLabel(order) }
                            }
                            if (!order.notes.isNullOrBlank()) Text("📝 ${order.notes}", fontSize = 12.sp, color = textMuted, modifier = Modifier.padding(top = 4.dp))
                            HorizontalDivider(Modifier.padding(vertical = 6.dp))
                            // Only preparing orders get editable lines; other statuses show a
                            // read-only summary line.
                            order.items.forEach { item ->
                                if (order.status == "preparing") {
                                    // The typed text is parsed on each recomposition, and
                                    // unparseable text counts as 0.0. The last argument is the
                                    // change from the ordered quantity: ordered 10 and typed "8"
                                    // gives -2.0.
                                    val currentFulQty = adjustedQuantitiesMap[item.id]?.toDoubleOrNull() ?: 0.0
                                    KitchenOrderItemContent(adjustedNotesMap, item, adjustedQuantitiesMap, currentFulQty, currentFulQty - item.quantity)
                                } else {
                                    // The " · sent" suffix with fulfilledQuantity is added only
                                    // for dispatched or completed orders. Other statuses show just
                                    // the ordered quantity and unit.
                                    val sent = if (order.status == "dispatched" || order.status == "completed") " · sent ${qtyText(item.fulfilledQuantity)}" else ""
                                    Text("${item.itemName}: ${qtyText(item.quantity)} ${item.unit}$sent", fontSize = 13.sp, color = textPrimary, modifier = Modifier.padding(vertical = 2.dp))
                                }
                            }
                            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                val busy = busyOrderId == order.id
                                // Only pending and preparing orders have a next step here;
                                // dispatched, completed and cancelled orders get no status button.
                                // The when needs no else because it is used as a statement.
                                when (order.status) {
                                    "pending" -> Button(onClick = { updateStatus(order, "preparing") }, enabled = !busy,
                                        colors = ButtonDefaults.buttonColors(containerColor = brandAmber)) { Text("Start Preparing", fontSize = 12.sp) }
                                    "preparing" -> Button(onClick = { updateStatus(order, "dispatched") }, enabled = !busy,
                                        colors = ButtonDefaults.buttonColors(containerColor = successGreen)) { Text("Dispatch", fontSize = 12.sp) }
                                }
                                // KOT printing is offered in every status. isThermal is true when
                                // PrinterManager reports a saved printer.
                                OutlinedButton(onClick = { KitchenSlipPrinter.printKotSlip(context, order, isThermal = PrinterManager.hasSavedPrinter(context)) }) { Text("Print KOT", fontSize = 12.sp, color = brandBlue) }
                                if (order.status == "dispatched" || order.status == "completed") {
                                    // The invoice is offered only for the statuses that also show
                                    // sent quantities.
                                    OutlinedButton(onClick = { KitchenSlipPrinter.printDispatchInvoice(context, order, isThermal = PrinterManager.hasSavedPrinter(context)) }) { Text("Invoice", fontSize = 12.sp, color = successGreen) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
