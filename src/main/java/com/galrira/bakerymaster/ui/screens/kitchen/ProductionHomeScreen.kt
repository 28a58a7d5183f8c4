package com.galrira.bakerymaster.ui.screens.kitchen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.common.PrinterSettingsDialog
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.successBg
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductionHomeScreen(
    onNavigateToOrders: () -> Unit,
    onNavigateToBakingMatrix: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToRawMats: () -> Unit,
    onNavigateToWastageLedger: () -> Unit,
    onNavigateToAttendance: () -> Unit,
    onLogoutClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val user = remember { SessionManager(context).getUser() }
    var kitchenName by remember { mutableStateOf(user?.name ?: "") }
    var counts by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var lowStockCount by remember { mutableIntStateOf(0) }
    var isLoading by remember { mutableStateOf(false) }
    var showPrinterDialog by remember { mutableStateOf(false) }
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) }

    // Today's orders give the status counts and the kitchen's name; the raw materials give the low count.
    fun refresh() {
        scope.launch {
            isLoading = true
            try {
                val api = RetrofitClient(context).getApiService()
                val orders = api.getKitchenOrders(singleDate = today)
                if (orders.isSuccessful && orders.body()?.success == true) {
                    orders.body()?.data?.let { d ->
                        counts = d.counts
                        d.kitchenName?.takeIf { it.isNotBlank() }?.let { kitchenName = it }
                    }
                } else {
                    Toast.makeText(context, orders.body()?.message ?: "Could not load orders", Toast.LENGTH_SHORT).show()
                }
                val mats = api.getKitchenRawMaterials()
                if (mats.isSuccessful && mats.body()?.success == true) {
                    lowStockCount = mats.body()?.data?.lowStockCount ?: 0
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
            }
        }
    }

    LaunchedEffect(Unit) { refresh() }

    if (showPrinterDialog) PrinterSettingsDialog(onDismiss = { showPrinterDialog = false })

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(kitchenName.ifBlank { "Kitchen" }, fontWeight = FontWeight.Bold, fontSize = 17.sp) },
                actions = {
                    IconButton(onClick = { showPrinterDialog = true }, content = printIcon)
                    IconButton(onClick = { refresh() }, content = syncIcon)
                    IconButton(onClick = onLogoutClick, content = logoutIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlueDeep, titleContentColor = Color.White)
            )
        },
        containerColor = appBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item(content = kitchenTitle)
            if (isLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            item {
                Text("Today's orders ($today)", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("pending" to "Pending", "preparing" to "Preparing", "dispatched" to "Dispatched", "completed" to "Completed")
                        .forEach { (key, label) -> CountTile(label, counts[key] ?: 0, Modifier.weight(1f)) }
                }
            }
            item {
                // A merged node, so the figure and its label read together.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = if (lowStockCount > 0) dangerBg else successBg,
                    modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}
                ) {
                    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("Low raw materials", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text("$lowStockCount", color = if (lowStockCount > 0) dangerRed else textPrimary, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
            val tiles = listOf(
                Triple("Kitchen Orders", "Accept, bake and dispatch supply orders", onNavigateToOrders),
                Triple("Baking Matrix", "What every shop ordered, item by item", onNavigateToBakingMatrix),
                Triple("Production History", "Past orders, details and reprints", onNavigateToHistory),
                Triple("Raw Materials", "Ingredient stock and low-stock alerts", onNavigateToRawMats),
                Triple("Wastage Ledger", "Production expenses and wastage", onNavigateToWastageLedger),
                Triple("Attendance", "Mark today's attendance", onNavigateToAttendance)
            )
            tiles.forEach { (label, hint, onClick) ->
                item {
                    Card(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(Modifier.padding(14.dp)) {
                            Text(label, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text(hint, color = textMuted, fontSize = 12.sp)
                        }
                    }
                }
            }
            item(content = footer)
        }
    }
}

@Composable
internal fun CountTile(label: String, count: Int, modifier: Modifier) {
    Column(
        modifier.background(Color.White, RoundedCornerShape(10.dp)).padding(vertical = 10.dp, horizontal = 6.dp)
            .semantics(mergeDescendants = true) {}
    ) {
        Text("$count", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = textMuted, fontSize = 10.sp)
    }
}
