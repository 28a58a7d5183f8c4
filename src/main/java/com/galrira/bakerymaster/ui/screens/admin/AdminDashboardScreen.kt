/*
 * Builds the admin home: a grid of navigation tiles, then today's business figures, urgent
 * cancellation requests, per-branch results and low-stock alerts. load fetches the dashboard and
 * then the urgent cancellations into local state. decide posts an approve or reject for one
 * cancellation and, on success, calls load again so the decided request drops off. processingId
 * ties one running decision to its card, so only that card's buttons are disabled. All of it is
 * held in remember state and lives as long as the screen stays composed.
 */
package com.galrira.bakerymaster.ui.screens.admin

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Apartment
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Kitchen
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.AdminDashboardData
import com.galrira.bakerymaster.data.model.CancelledOrderInfo
import com.galrira.bakerymaster.data.model.ManageCancellationRequest
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.AppBackground
import com.galrira.bakerymaster.ui.theme.BorderSubtle
import com.galrira.bakerymaster.ui.theme.BrandAmber
import com.galrira.bakerymaster.ui.theme.BrandBlue
import com.galrira.bakerymaster.ui.theme.BrandBlueDeep
import com.galrira.bakerymaster.ui.theme.CardBackground
import com.galrira.bakerymaster.ui.theme.DangerBg
import com.galrira.bakerymaster.ui.theme.DangerRed
import com.galrira.bakerymaster.ui.theme.DangerText
import com.galrira.bakerymaster.ui.theme.SuccessGreen
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.TextSecondary
import com.galrira.bakerymaster.ui.theme.WarningBg
import com.galrira.bakerymaster.ui.theme.WarningText
import kotlinx.coroutines.launch
import com.galrira.bakerymaster.ui.common.money

/**
 * Each navigation callback goes straight to one tile; the screen itself never navigates.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminDashboardScreen(
    onNavigateToSalesTracking: () -> Unit,
    onNavigateToClientDues: () -> Unit,
    onNavigateToStockMatrix: () -> Unit,
    onNavigateToUnitsDirectory: () -> Unit,
    onNavigateToPriceManager: () -> Unit,
    onNavigateToKitchenOrders: () -> Unit,
    onNavigateToBakingMatrix: () -> Unit,
    onNavigateToStaffManagement: () -> Unit,
    onNavigateToAttendance: () -> Unit,
    onLogoutClick: () -> Unit
) {
    val context = LocalContext.current
    // Scope tied to this composition; its coroutines are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // Null until the first successful load; a later failure keeps the last data and only sets the
    // error.
    var dashboard by remember { mutableStateOf<AdminDashboardData?>(null) }
    // Kept from the last successful urgent fetch; a failed fetch leaves the old list.
    var cancellations by remember { mutableStateOf<List<CancelledOrderInfo>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Id of the cancellation whose decision is in flight, or null when none is.
    var processingId by remember { mutableStateOf<Int?>(null) }

    fun load() {
        // Set before launching, so the spinner can show at once when no data is loaded yet.
        isLoading = true
        scope.launch {
            try {
                // A new RetrofitClient is built for every load; both calls below share this one
                // service.
                val api = RetrofitClient(context).getApiService()
                val response = api.getAdminDashboard()
                // Retrofit gives a null body on an HTTP error, so every read below goes through ?.
                val body = response.body()
                // All three must hold: an HTTP 2xx, success true in the body, and a data object.
                // Otherwise the server's message is shown, or a fallback with the HTTP code such
                // as "Failed to load dashboard (500)".
                if (response.isSuccessful && body?.success == true && body.data != null) {
                    dashboard = body.data
                    errorMessage = null
                } else {
                    errorMessage = body?.message ?: "Failed to load dashboard (${response.code()})"
                }
                // Fetched even when the dashboard reply failed, but an exception in the first call
                // skips it.
                val urgent = api.getUrgentCancellations()
                if (urgent.isSuccessful && urgent.body()?.success == true) {
                    // A missing data object or list becomes an empty list, which hides the
                    // section.
                    cancellations = urgent.body()?.data?.urgentCancellations.orEmpty()
                }
            } catch (e: Exception) {
                // Any exception from either call lands here, so a throwing urgent fetch shows an
                // error even after the dashboard loaded.
                errorMessage = "Network error: ${e.message}"
            } finally {
                // Cleared on every path, so the spinner never sticks.
                isLoading = false
            }
        }
    }

    // decision is "approve" (the order becomes cancelled) or "reject" (the request is cleared).
    fun decide(order: CancelledOrderInfo, decision: String) {
        // Set before the request so this card's buttons disable at once; other cards stay enabled.
        processingId = order.id
        scope.launch {
            try {
                val response = RetrofitClient(context).getApiService()
                    .manageCancellation(ManageCancellationRequest(order.id, decision))
                val body = response.body()
                if (response.isSuccessful && body?.success == true) {
                    Toast.makeText(context, body.message, Toast.LENGTH_SHORT).show()
                    // Reloads both the dashboard and the list, so an approved or rejected request
                    // disappears once the server stops returning it.
                    load()
                } else {
                    // On failure the list is not reloaded, and the card stays for another try.
                    Toast.makeText(context, body?.message ?: "Action failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Released on every outcome, which re-enables the card's buttons.
                processingId = null
            }
        }
    }

    // Keyed on Unit, so it loads once when the screen enters composition and not on recomposition.
    LaunchedEffect(Unit) { load() }

    // Nine tiles as label, icon and callback; chunked(3) makes three rows of three, and a shorter
    // last row would get wider tiles through weight.
    val tiles = listOf(
        Triple("Sales Report", Icons.Default.PointOfSale, onNavigateToSalesTracking),
        Triple("Client Dues", Icons.Default.AccountBalanceWallet, onNavigateToClientDues),
        Triple("Stock Matrix", Icons.Default.GridOn, onNavigateToStockMatrix),
        Triple("Units Directory", Icons.Default.Apartment, onNavigateToUnitsDirectory),
        Triple("Items & Prices", Icons.Default.PriceChange, onNavigateToPriceManager),
        Triple("Kitchen Orders", Icons.Default.Kitchen, onNavigateToKitchenOrders),
        Triple("Baking Matrix", Icons.Default.TableChart, onNavigateToBakingMatrix),
        Triple("Staff", Icons.Default.Groups, onNavigateToStaffManagement),
        Triple("Attendance", Icons.Default.EventAvailable, onNavigateToAttendance)
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Admin Dashboard", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { load() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
                    IconButton(onClick = onLogoutClick) {
                        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Logout")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlueDeep,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = AppBackground
    ) { padding ->
        val data = dashboard
        // dashboard is copied into data above because a delegated state property can't be
        // smart-cast; data stays fixed for this composition.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The tiles come first, so every admin screen is one tap away without scrolling.
            items(tiles.chunked(3)) { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Destructures the Triple; each tile gets an equal share of the row.
                    row.forEach { (label, icon, onClick) -> AdminTile(label, icon, onClick, Modifier.weight(1f)) }
                }
            }
            // Shown above any loaded figures, so stale data and an error can appear together.
            errorMessage?.let { msg ->
                item { Text(msg, color = DangerRed, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            }
            // With no data and no load running (the first load failed), only the tiles and the
            // error remain.
            if (data == null) {
                if (isLoading) item {
                    Box(Modifier.fillMaxWidth().padding(24.dp)) { CircularProgressIndicator(Modifier.align(Alignment.Center)) }
                }
            } else {
                // The date is shown exactly as the server sends it.
                item { Text("Business overview · ${data.date}", color = TextMuted, fontSize = 12.sp) }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // money gives two decimals with a rupee sign, e.g. 1234.5 becomes
                        // ₹1234.50.
                        StatCard("Today's Revenue", money(data.todayRevenue), BrandBlue, Modifier.weight(1f))
                        StatCard("Month Revenue", money(data.monthRevenue), SuccessGreen, Modifier.weight(1f))
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Counts are printed as given, without grouping.
                        StatCard("Bills Today", "${data.todayBillsCount}", TextPrimary, Modifier.weight(1f))
                        StatCard("Orders Today", "${data.todayOrdersCount}", TextPrimary, Modifier.weight(1f))
                        // Pending is amber to draw the eye; the other counts are neutral.
                        StatCard("Pending", "${data.pendingOrders}", BrandAmber, Modifier.weight(1f))
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        StatCard("Branches", "${data.totalBranchesCount}", TextSecondary, Modifier.weight(1f))
                        StatCard("Kitchens", "${data.totalKitchensCount}", TextSecondary, Modifier.weight(1f))
                        StatCard("Items", "${data.totalItemsCount}", TextSecondary, Modifier.weight(1f))
                    }
                }
            }
            // Independent of data, so requests still show when the dashboard failed.
            if (cancellations.isNotEmpty()) {
                item { SectionTitle("Urgent Cancellations (${cancellations.size})", DangerRed) }
                // Keys must be unique in a LazyColumn, so duplicate ids in the reply would throw;
                // the key also keeps a card's state with its order when the list changes.
                items(cancellations, key = { it.id }) { order ->
                    CancellationCard(order, processingId == order.id, { decide(order, "approve") }, { decide(order, "reject") })
                }
            }
            if (data != null) {
                // Branch results follow the cancellations, so urgent requests sit above the
                // routine figures.
                item { SectionTitle("Branch Performance Today") }
                // The same key rule holds for shopId; the whole card is merged into one
                // screen-reader item.
                items(data.branches, key = { it.shopId }) { branch ->
                    Card(
                        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = CardBackground),
                        border = BorderStroke(1.dp, BorderSubtle)
                    ) { BranchStatCard(branch) }
                }
                // The count comes from the list itself, so the heading shows even with zero
                // alerts.
                item { SectionTitle("Low Stock Alerts (${data.lowStockAlerts.size})", WarningText) }
                // No key here, so items are tracked by position.
                items(data.lowStockAlerts) { alert ->
                    Card(shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = WarningBg)) {
                        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Item and shop on the left take the spare width; the stock figures
                            // sit at the right.
                            Column(Modifier.weight(1f)) {
                                Text(alert.itemName, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text(alert.shopName, color = TextMuted, fontSize = 12.sp)
                            }
                            // qty drops a whole number's decimals but pads the rest to two: 4.0
                            // and 5.0 read "4 / 5", while 2.5 reads "2.50", unlike qtyText's
                            // "2.5".
                            Text(
                                "${qty(alert.currentStock)} / ${qty(alert.minStockAlert)} ${alert.unit}",
                                color = WarningText, fontSize = 13.sp, fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}

// Whole quantities without decimals, so "4 / 5 pack" rather than "4.0 / 5.0 pack".
private fun qty(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else "%.2f".format(value)

/**
 * Defaults to the primary text colour; callers pass red or warning colours for alert sections.
 */
@Composable
private fun SectionTitle(text: String, color: Color = TextPrimary) {
    // Top padding separates each heading from the items above it.
    Text(text, color = color, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 6.dp))
}

/** One figure with its label; merged so that label and value read as one node. */
@Composable
private fun StatCard(label: String, value: String, valueColor: Color, modifier: Modifier) {
    // The weight comes in through modifier, so three cards in a row share its width evenly.
    Card(
        modifier = modifier.semantics(mergeDescendants = true) {},
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        border = BorderStroke(1.dp, BorderSubtle)
    ) {
        // Label above value, small and muted against the bold figure.
        Column(Modifier.padding(10.dp)) {
            Text(label, color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            Text(value, color = valueColor, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
private fun AdminTile(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier) {
    // The whole card is the click target; the icon has no description because the label below
    // names the tile.
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        border = BorderStroke(1.dp, BorderSubtle)
    ) {
        // Full width inside the weighted card, with the content centred.
        Column(
            Modifier.fillMaxWidth().padding(vertical = 12.dp, horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(icon, contentDescription = null, tint = BrandBlue, modifier = Modifier.size(26.dp))
            Spacer(Modifier.height(6.dp))
            Text(label, color = TextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}

/** A shop's request to cancel an order already in production; the card's texts merge for reading. */
@Composable
private fun CancellationCard(order: CancelledOrderInfo, isProcessing: Boolean, onApprove: () -> Unit, onReject: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = DangerBg),
        border = BorderStroke(1.dp, DangerRed)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text("${order.orderNumber} · ${order.shopName}", color = DangerText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // A missing kitchen name shows as "-"; totalItems is printed as a plain number.
            Text(
                "Kitchen: ${order.productionName ?: "-"} · Status: ${order.status} · ${money(order.totalAmount)} · ${order.totalItems} items",
                color = TextSecondary, fontSize = 12.sp
            )
            // A blank or null reason is hidden rather than printed empty.
            if (!order.cancelReason.isNullOrBlank()) Text("Reason: ${order.cancelReason}", color = TextPrimary, fontSize = 12.sp)
            // The request time is shown as received, and only when present.
            order.cancelRequestedAt?.let { Text("Requested at $it", color = TextMuted, fontSize = 11.sp) }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons depend on the same flag, so neither can be pressed twice while a
                // decision runs.
                Button(
                    onClick = onApprove,
                    enabled = !isProcessing,
                    colors = ButtonDefaults.buttonColors(containerColor = DangerRed),
                    modifier = Modifier.weight(1f)
                ) { Text("Approve") }
                OutlinedButton(onClick = onReject, enabled = !isProcessing, modifier = Modifier.weight(1f)) { Text("Reject") }
            }
        }
    }
}
