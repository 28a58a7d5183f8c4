/*
 * Shows a shop's kitchen supply orders fetched from the server for one status filter, and lets the
 * user open an order's details, cancel a pending order, ask to cancel one in production, or delete
 * one. All state lives in remembered Compose state inside the one screen function. A filter change
 * triggers loadOrders through LaunchedEffect, and the cancel and delete handlers each reload the
 * list after the server reports success. Dialogs open when one of the nullable order states is
 * set, which the details view can also do, and close when it is cleared. orderStatusStyle maps a
 * status to the badge colours and label used by the list cards and the details dialog.
 */
package com.galrira.bakerymaster.ui.screens.shop

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.CancelOrderRequest
import com.galrira.bakerymaster.data.model.DeleteOrderRequest
import com.galrira.bakerymaster.data.model.ShopKitchenOrderDetails
import com.galrira.bakerymaster.data.model.UserData
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.common.PrinterSettingsDialog
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.borderLight
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.brandSurface
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.dangerText
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.textSecondary
import com.galrira.bakerymaster.ui.theme.WarningBg
import com.galrira.bakerymaster.ui.theme.borderSubtle
import com.galrira.bakerymaster.ui.theme.neutralSurface
import com.galrira.bakerymaster.ui.theme.successBg
import com.galrira.bakerymaster.ui.theme.successGreen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopKitchenOrdersStatusScreen(
    onBackClick: () -> Unit,
    onNavigateToB2BOrdering: () -> Unit
) {
    val context = LocalContext.current
    val sessionManager = remember { SessionManager(context) }
    // The user is read again on every recomposition rather than remembered. A null user only fails
    // the manager check in canDelete, and the details view gets a default UserData instead.
    val user = sessionManager.getUser()
    // Every network call below runs in this scope, which Compose cancels when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Replaced as a whole by loadOrders and never edited in place, so a cancel or delete shows on
    // screen only after the reload it triggers.
    var orders by remember { mutableStateOf<List<ShopKitchenOrderDetails>>(emptyList()) }
    // Holds one of the keys in filterOptions and is sent unchanged to getShopKitchenOrders.
    // Changing it restarts the LaunchedEffect below, which reloads the list.
    var selectedFilter by remember { mutableStateOf("all") }
    // While true, the content area shows only the spinner and hides any list already loaded.
    var isLoading by remember { mutableStateOf(false) }
    // A non-null value shows the red banner. It is cleared at the start of each load, and cancel
    // and delete failures leave it alone because they report through toasts.
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Held as MutableState objects too, since OrderCardContent (the details view) opens the same dialogs.
    val deletingOrderState = remember { mutableStateOf<ShopKitchenOrderDetails?>(null) }
    var deletingOrder by deletingOrderState
    // isDeleting and isCancelling disable the matching dialog's confirm button and put a spinner
    // in it while the request runs.
    var isDeleting by remember { mutableStateOf(false) }

    val cancellingOrderState = remember { mutableStateOf<ShopKitchenOrderDetails?>(null) }
    var cancellingOrder by cancellingOrderState
    val cancelReasonTextState = remember { mutableStateOf("") }
    var cancelReasonText by cancelReasonTextState
    var isCancelling by remember { mutableStateOf(false) }
    val showPrinterSettingsState = remember { mutableStateOf(false) }
    var showPrinterSettings by showPrinterSettingsState
    // The order whose details are open, by id so the view follows reloads and closes once it is deleted.
    var viewingOrderId by remember { mutableStateOf<Int?>(null) }

    // Reloads the list for the current selectedFilter. orders is replaced only on success, so a
    // failed reload leaves the previous list on screen under the error banner. Each call launches
    // its own coroutine in the screen scope, and none cancels another; only the newest load's reply
    // and end touch the list, the error and the spinner, so a late reply for another filter is dropped.
    var loadSeq by remember { mutableStateOf(0) }
    fun loadOrders() {
        // Example: the user switches from pending to completed before the pending reply lands. The
        // pending call holds seq 1 while loadSeq is now 2, so that reply returns at the check
        // below, and only the completed load (seq 2) writes orders and clears the spinner.
        val seq = ++loadSeq
        isLoading = true
        errorMsg = null
        scope.launch {
            try {
                // A new RetrofitClient is built for every call; no API service is kept between
                // requests.
                val api = RetrofitClient(context).getApiService()
                val res = api.getShopKitchenOrders(selectedFilter)
                if (seq != loadSeq) return@launch
                // Both an HTTP success and success == true in the body are required; a 2xx reply
                // with success false goes to the else branch. A null data or orders field becomes
                // an empty list, which shows the empty state.
                if (res.isSuccessful && res.body()?.success == true) {
                    orders = res.body()?.data?.orders ?: emptyList()
                } else {
                    // For a non-2xx reply, Retrofit's body() is null, so the fixed text is shown.
                    errorMsg = res.body()?.message ?: "Failed to fetch orders."
                }
            } catch (e: Exception) {
                // The text comes from the exception, so it reads "null" when the exception carries
                // no message.
                if (seq == loadSeq) errorMsg = "Network error: ${e.localizedMessage}"
            } finally {
                // Only the newest load clears the spinner, so an older load that finishes late
                // leaves it on for the load still running.
                if (seq == loadSeq) isLoading = false
            }
        }
    }

    // Serves both the immediate cancel of a pending order and the request to cancel one in
    // production through the same endpoint; only the reason differs. On success it closes the
    // dialog, clears the reason and reloads. On failure or an exception, the dialog stays open
    // with the typed reason, so the user can submit again.
    fun handleCancelOrder(ord: ShopKitchenOrderDetails, reason: String) {
        isCancelling = true
        scope.launch {
            try {
                val api = RetrofitClient(context).getApiService()
                val req = CancelOrderRequest(orderId = ord.id, reason = reason)
                val res = api.cancelOrder(req)
                if (res.isSuccessful && res.body()?.success == true) {
                    // The server's message is shown when present, prefixed with a check mark;
                    // otherwise a fixed success text is used.
                    Toast.makeText(context, "✓ ${res.body()?.message ?: "Order updated successfully."}", Toast.LENGTH_LONG).show()
                    cancellingOrder = null
                    cancelReasonText = ""
                    // The reload uses whatever filter is selected when the reply arrives, and it
                    // takes a new sequence number like any other load.
                    loadOrders()
                } else {
                    Toast.makeText(context, res.body()?.message ?: "Failed to process cancellation.", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Error: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            } finally {
                // Runs after success, failure and exception alike, so the confirm button is
                // enabled again in every case.
                isCancelling = false
            }
        }
    }

    // Called from the delete dialog's confirm button and built the same way as handleCancelOrder:
    // success closes the dialog and reloads, while a failure keeps the dialog open with a toast.
    fun confirmDelete(ord: ShopKitchenOrderDetails) {
        isDeleting = true
        scope.launch {
            try {
                val api = RetrofitClient(context).getApiService()
                // isAdminView is always sent as 1 from this screen.
                val req = DeleteOrderRequest(orderId = ord.id, isAdminView = 1)
                val res = api.deleteShopOrder(req)
                if (res.isSuccessful && res.body()?.success == true) {
                    // The order number comes from the order passed in, because the list has not
                    // reloaded yet at this point.
                    Toast.makeText(context, "✓ Order #${ord.orderNumber} permanently deleted!", Toast.LENGTH_SHORT).show()
                    deletingOrder = null
                    loadOrders()
                } else {
                    Toast.makeText(context, res.body()?.message ?: "Failed to delete order.", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Error: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            } finally {
                isDeleting = false
            }
        }
    }

    // Keyed on selectedFilter, so it runs once on first composition and again on each filter
    // change. The refresh button and both handlers call loadOrders directly without changing the
    // key.
    LaunchedEffect(selectedFilter) {
        loadOrders()
    }

    // Each pair is a server filter key and a chip label. The key is what selectedFilter stores and
    // what the API receives.
    val filterOptions = listOf(
        "all" to "All Orders",
        "pending" to "🕒 Pending",
        "preparing" to "🔥 In Production",
        "dispatched" to "🚚 Dispatched",
        "completed" to "✅ Completed"
    )

    // The dialog clears the flag through onDismiss. The details view can also raise the flag
    // through showPrinterSettingsState.
    if (showPrinterSettings) {
        PrinterSettingsDialog(onDismiss = { showPrinterSettings = false })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    Text(
                        text = "Kitchen Orders", 
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold
                    ) 
                },
                navigationIcon = { 
                    IconButton(onClick = onBackClick) { 
                        Icon(
                            imageVector = Icons.Default.ChevronLeft, 
                            contentDescription = "Back", 
                            tint = Color.White
                        ) 
                    } 
                },
                actions = {
                    IconButton(onClick = { showPrinterSettings = true }) {
                        Icon(
                            imageVector = Icons.Default.Settings, 
                            contentDescription = "Printer Settings", 
                            tint = Color.White
                        )
                    }
                    IconButton(onClick = { loadOrders() }) {
                        Icon(
                            imageVector = Icons.Default.Refresh, 
                            contentDescription = "Refresh", 
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = brandBlueDark
                )
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onNavigateToB2BOrdering,
                containerColor = brandAmber,
                contentColor = Color.White,
                icon = { Icon(Icons.Default.Add, contentDescription = "New Kitchen Order") },
                text = { Text("New Kitchen Order", fontWeight = FontWeight.Bold) }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(appBackground)
                .padding(paddingValues)
                .padding(14.dp)
        ) {
            // Filter Options LazyRow
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each pair is destructured into key and label. Tapping the chip that is already
                // selected writes the same value, which changes no state and does not restart the
                // effect, so it does not reload.
                items(filterOptions) { (filterValue, label) ->
                    val isSelected = selectedFilter == filterValue
                    FilterChip(
                        selected = isSelected,
                        onClick = { selectedFilter = filterValue },
                        label = { Text(label, fontSize = 13.sp) },
                        shape = RoundedCornerShape(20.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = brandBlue,
                            selectedLabelColor = Color.White,
                            containerColor = brandSurface,
                            labelColor = textSecondary
                        )
                    )
                }
            }

            // Error message display
            if (errorMsg != null) {
                // Drawn above whichever content follows, including the previous list that is kept
                // after a failed reload.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = dangerBg,
                    border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFFCA5A5))
                ) {
                    Text(
                        text = errorMsg!!,
                        modifier = Modifier.padding(12.dp),
                        color = dangerText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Content Section
            when {
                // Checked first, so the spinner takes priority over both the empty message and an
                // existing list.
                isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = brandBlue)
                    }
                }
                // Also reached when the first load fails, in which case the banner and this
                // message show together.
                orders.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(bottom = 60.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("No kitchen supply orders found.", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Click '+ New Kitchen Order' to place a fresh supply request.", color = textMuted, fontSize = 13.sp)
                        }
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        contentPadding = PaddingValues(bottom = 90.dp)
                    ) {
                        items(orders) { order ->
                            val isShopOrder = order.orderedBy == "shop" || order.orderedByName == null
                            // Delete is open to a manager for orders a manager placed, whatever
                            // their status, and for shop orders only once they are cancelled or
                            // completed. Example: a shop order with status "dispatched" gets no
                            // delete button, while a manager order with the same status, seen by a
                            // manager, does.
                            val canDelete = (user?.role == "manager" && order.orderedBy == "manager") ||
                                            (isShopOrder && (order.status == "cancelled" || order.status == "completed"))
                            // Pending shop orders get an immediate cancel and preparing ones a
                            // cancellation request; dispatched and completed orders get neither.
                            val canCancelBeforeBaking = isShopOrder && order.status == "pending"
                            val canCancelBakingInProgress = isShopOrder && order.status == "preparing"

                            // These comparisons are exact and case-sensitive, whereas
                            // orderStatusStyle lowercases the status before matching.
                            val isCancelled = order.status == "cancelled"
                            val isCompleted = order.status == "completed"
                            val isDispatched = order.status == "dispatched"

                            // Tapping anywhere on the card opens the details dialog by setting
                            // viewingOrderId to the order's id.
                            Surface(
                                onClick = { viewingOrderId = order.id },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .alpha(if (isCancelled) 0.6f else 1f),
                                shape = RoundedCornerShape(16.dp),
                                color = brandSurface,
                                border = androidx.compose.foundation.BorderStroke(1.dp, borderLight),
                                shadowElevation = 2.dp
                            ) {
                                Column(modifier = Modifier.padding(14.dp)) {
                                    // Header (ID & Status Badge)
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                text = "Order #${order.orderNumber}",
                                                fontSize = 15.sp,
                                                fontWeight = FontWeight.ExtraBold,
                                                color = textPrimary
                                            )
                                            Text(
                                                text = "${order.orderDate} at ${order.orderTime}",
                                                fontSize = 11.sp,
                                                color = textMuted
                                            )
                                        }
                                        // Destructures the background colour, text colour and
                                        // label from the Triple returned for this status.
                                        val (bg, fg, label) = orderStatusStyle(order.status)
                                        Surface(
                                            shape = RoundedCornerShape(20.dp),
                                            color = bg
                                        ) {
                                            Text(
                                                text = label,
                                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                                color = fg,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }

                                    HorizontalDivider(color = borderLight, modifier = Modifier.padding(vertical = 10.dp))

                                    // Producer & Reference Display
                                    val orderedByText = order.orderedByName ?: "Bakery Shop"
                                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 2.dp)) {
                                        Text("👨‍🍳 Produced by", color = textMuted, fontSize = 11.sp, modifier = Modifier.width(85.dp))
                                        // Missing producer, dispatcher and reference values fall
                                        // back to fixed text, so each row always shows something.
                                        Text(order.productionName ?: "Kitchen", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                    }
                                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 2.dp)) {
                                        Text("📌 Requester", color = textMuted, fontSize = 11.sp, modifier = Modifier.width(85.dp))
                                        Text(orderedByText, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                    }
                                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 2.dp)) {
                                        Text("🚚 Dispatcher", color = textMuted, fontSize = 11.sp, modifier = Modifier.width(85.dp))
                                        Text(order.dispatchedByName ?: "—", color = textPrimary, fontSize = 12.sp)
                                    }
                                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 2.dp)) {
                                        Text("🔗 Ref Order", color = textMuted, fontSize = 11.sp, modifier = Modifier.width(85.dp))
                                        Text(order.referenceOrder ?: "—", color = textPrimary, fontSize = 12.sp)
                                    }

                                    Spacer(modifier = Modifier.height(8.dp))

                                    // Item Breakdown Grid
                                    val itemNames = order.itemList.split(", ")
                                    // itemList arrives as one string joined with comma-space, and
                                    // splitting it gives one row per item. A blank itemList still
                                    // produces a single row with an empty name.
                                    itemNames.forEach { itemName ->
                                        Surface(
                                            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                                            shape = RoundedCornerShape(8.dp),
                                            color = appBackground
                                        ) {
                                            Row(
                                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.SpaceBetween
                                            ) {
                                                Text(
                                                    text = "✓ $itemName",
                                                    fontWeight = FontWeight.Bold,
                                                    color = textPrimary,
                                                    fontSize = 11.sp,
                                                    modifier = Modifier.weight(1f)
                                                )
                                                // Every item row carries the same badge, taken from
                                                // the order's status rather than anything per item:
                                                // "Cancelled" for a cancelled order and "Verified"
                                                // otherwise.
                                                Surface(
                                                    shape = RoundedCornerShape(4.dp),
                                                    color = if (isCancelled) Color.White else Color(0xFFDBEAFE),
                                                    border = if (isCancelled) androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFD1D5DB)) else null
                                                ) {
                                                    Text(
                                                        text = if (isCancelled) "Cancelled" else "Verified",
                                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                        color = if (isCancelled) Color(0xFF9CA3AF) else Color(0xFF1E40AF),
                                                        fontSize = 9.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    Spacer(modifier = Modifier.height(10.dp))

                                    // Footer Actions Row
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Info note based on current status
                                        Text(
                                            text = when {
                                                // The branches are tried in order.
                                                // canCancelBakingInProgress comes before the plain
                                                // preparing test, so a shop's preparing order reads
                                                // "Baking in progress" and any other preparing order
                                                // reads "In production". Pending and unrecognised
                                                // statuses both fall through to "Queued for baking".
                                                isCancelled -> "Order was cancelled"
                                                isCompleted -> "Successfully fulfilled"
                                                isDispatched -> "In transit to shop"
                                                canCancelBakingInProgress -> "🧑‍🍳 Baking in progress"
                                                order.status == "preparing" -> "In production (Baking)"
                                                else -> "Queued for baking"
                                            },
                                            color = textMuted,
                                            fontSize = 11.sp,
                                            modifier = Modifier.weight(1f)
                                        )

                                        // Buttons
                                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                            // Both cancel buttons clear the reason before opening
                                            // the dialog, so text typed for an earlier order is
                                            // not carried over.
                                            if (canCancelBeforeBaking) {
                                                OutlinedButton(
                                                    onClick = { cancelReasonText = ""; cancellingOrder = order },
                                                    border = androidx.compose.foundation.BorderStroke(1.dp, dangerRed),
                                                    colors = ButtonDefaults.outlinedButtonColors(contentColor = dangerRed),
                                                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                                                    modifier = Modifier.height(32.dp),
                                                    shape = RoundedCornerShape(6.dp)
                                                ) {
                                                    Text("Cancel", fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                                }
                                            }
                                            if (canCancelBakingInProgress) {
                                                Button(
                                                    onClick = { cancelReasonText = ""; cancellingOrder = order },
                                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B), contentColor = Color.White),
                                                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                                                    modifier = Modifier.height(32.dp),
                                                    shape = RoundedCornerShape(6.dp)
                                                ) {
                                                    Text("Request Cancel", fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                                }
                                            }
                                            // The delete button only sets deletingOrder; nothing
                                            // is sent until the user confirms in the dialog.
                                            if (canDelete) {
                                                OutlinedButton(
                                                    onClick = { deletingOrder = order },
                                                    border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFEF4444)),
                                                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFEF4444)),
                                                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                                                    modifier = Modifier.height(32.dp),
                                                    shape = RoundedCornerShape(6.dp)
                                                ) {
                                                    Icon(Icons.Default.Delete, contentDescription = "Delete", modifier = Modifier.size(14.dp))
                                                    Spacer(modifier = Modifier.width(4.dp))
                                                    Text("Delete", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Order details: the full card with quantities, fulfilled amounts, notes and the order slip print.
    orders.firstOrNull { it.id == viewingOrderId }?.let { ord ->
        val (bg, fg, label) = orderStatusStyle(ord.status)
        // Shown only while the current list holds an order whose id equals viewingOrderId. When a
        // reload drops that order, for example after deleting it or after a filter change, the
        // dialog disappears, although viewingOrderId keeps its value.
        AlertDialog(
            onDismissRequest = { viewingOrderId = null },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // A null session user is replaced by a default UserData here. Passing the
                    // state objects lets actions in the details view write to this screen's own
                    // cancel, delete and printer flags.
                    OrderCardContent(ord, bg, fg, "", label, context, user ?: UserData(), showPrinterSettingsState,
                        cancellingOrderState, cancelReasonTextState, deletingOrderState)
                }
            },
            confirmButton = { TextButton(onClick = { viewingOrderId = null }) { Text("Close") } },
            containerColor = brandSurface
        )
    }

    // Cancel/Cancellation Request Dialog
    cancellingOrder?.let { ord ->
        val isPending = ord.status == "pending"
        // isPending picks the title, the body text, the button label and the default reason. Among
        // the list's buttons, only pending and preparing shop orders open this dialog, so the else
        // branches cover the in-production request.
        AlertDialog(
            onDismissRequest = { cancellingOrder = null },
            icon = { Icon(Icons.Default.Warning, contentDescription = null) },
            title = {
                Text(
                    text = if (isPending) "Cancel Order #${ord.orderNumber}?" else "Request Cancellation for #${ord.orderNumber}?",
                    fontWeight = FontWeight.ExtraBold,
                    color = dangerText,
                    fontSize = 17.sp
                )
            },
            text = {
                Column {
                    if (isPending) {
                        Text(
                            text = "Baking has NOT started yet. This will immediately cancel and remove this requisition from the kitchen production sheet.",
                            color = textPrimary,
                            fontSize = 13.sp
                        )
                    } else {
                        Text(
                            text = "⚠️ Production is currently in progress at ${ord.productionName ?: "Kitchen"}.",
                            color = Color(0xFFB45309),
                            fontWeight = FontWeight.Bold,
                            fontSize = 13.sp
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "Submitting this will trigger an immediate urgent alert to the Owner/Admin to coordinate and stop baking.",
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        // The field appears only for the in-production request. For a pending
                        // order it is hidden, so the reason sent is whatever cancelReasonText
                        // already holds, or the default when that is blank.
                        OutlinedTextField(
                            value = cancelReasonText,
                            onValueChange = { cancelReasonText = it },
                            label = { Text("Reason") },
                            placeholder = { Text("Optional") },
                            modifier = Modifier.fillMaxWidth(),
                            minLines = 2
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    enabled = !isCancelling,
                    onClick = {
                        val reason = if (cancelReasonText.isNotBlank()) cancelReasonText else {
                            // Blank or whitespace-only text falls back to a fixed reason that
                            // matches the dialog's kind; non-blank text is sent as typed, without
                            // trimming.
                            if (isPending) "Cancelled by shop before baking" else "Shop requested cancellation during baking"
                        }
                        handleCancelOrder(ord, reason)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = dangerRed)
                ) {
                    // The spinner replaces the label while the request runs, and the button is
                    // disabled for the same time.
                    if (isCancelling) {
                        CircularProgressIndicator(
                            color = Color.White,
                            modifier = Modifier.size(16.dp)
                        )
                    } else {
                        Text(if (isPending) "Confirm Cancel" else "Submit Urgent Request", fontWeight = FontWeight.Bold)
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { cancellingOrder = null }
                ) {
                    // Closing leaves cancelReasonText as it is; the list's cancel buttons clear it
                    // before the next opening.
                    Text("Close")
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White,
            titleContentColor = dangerText,
            textContentColor = textPrimary
        )
    }

    // Deletion Confirmation Dialog
    if (deletingOrder != null) {
        // Read once per composition, so the confirm lambda deletes the order this dialog is
        // showing.
        val ord = deletingOrder!!
        AlertDialog(
            onDismissRequest = { deletingOrder = null },
            icon = { Icon(Icons.Default.Delete, contentDescription = null) },
            title = {
                Text(
                    text = "Delete Order #${ord.orderNumber}?",
                    fontWeight = FontWeight.ExtraBold,
                    color = dangerText,
                    fontSize = 17.sp
                )
            },
            text = {
                Column {
                    // The order date is shown alongside the number so the user can tell which
                    // order is being deleted.
                    Text(
                        text = "Are you sure you want to permanently delete Order #${ord.orderNumber} from ${ord.orderDate}?",
                        color = textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = dangerBg,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Warning, contentDescription = "Warning", tint = dangerText, modifier = Modifier.size(18.dp))
                                Spacer(modifier = Modifier.width(6.dp))
                                Text("Delete Order", color = dangerText, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            }
                            Spacer(modifier = Modifier.height(4.dp))
                            Text("This will:", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                            // These lines describe the outcome to the user; the client itself only
                            // sends the delete request and then reloads the list.
                            Text("• Delete all line items from the order.", color = textPrimary, fontSize = 11.sp)
                            Text("• Free up all assigned batches.", color = textPrimary, fontSize = 11.sp)
                            Text("• Permanently remove the order from the system.", color = textPrimary, fontSize = 11.sp)
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    enabled = !isDeleting,
                    onClick = { confirmDelete(ord) },
                    colors = ButtonDefaults.buttonColors(containerColor = dangerRed)
                ) {
                    if (isDeleting) {
                        CircularProgressIndicator(
                            color = Color.White,
                            modifier = Modifier.size(16.dp)
                        )
                    } else {
                        Text("Delete Order", fontWeight = FontWeight.Bold)
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { deletingOrder = null }
                ) {
                    Text("Close")
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White,
            titleContentColor = dangerText,
            textContentColor = textPrimary
        )
    }
}

/**
 * Matching ignores case, so "Preparing" and "preparing" get the same style. An unrecognised status
 * gets neutral colours and its raw text as the label; for example, "on_hold" becomes a grey badge
 * reading on_hold.
 */
private fun orderStatusStyle(status: String): Triple<Color, Color, String> = when (status.lowercase()) {
    "pending" -> Triple(WarningBg, brandAmber, "🕒 Pending")
    "preparing" -> Triple(Color(0xFFFFEDD5), Color(0xFFEA580C), "🔥 Preparing")
    "dispatched" -> Triple(Color(0xFFFFF7ED), Color(0xFFFB923C), "🚚 Dispatched")
    "completed" -> Triple(successBg, successGreen, "✓ Completed")
    "cancelled" -> Triple(neutralSurface, Color(0xFF6B7280), "⚪ Cancelled")
    else -> Triple(borderSubtle, textMuted, status)
}
