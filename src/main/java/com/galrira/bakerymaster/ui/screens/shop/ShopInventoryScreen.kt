/*
 * Shows the counter's stock: it fetches the shop inventory when first composed and again on every
 * refresh, then renders the totals and one row per item. Three remembered states (inventory,
 * isLoading and errorMsg) are written only by loadInventory and read by RefreshableScreen, which
 * also receives the back action and the reload callback. The content lambda uses data without null
 * checks, laying out a three-box summary row followed by item rows keyed by id. InventoryRow tints
 * each row from the item's isLow flag.
 */
package com.galrira.bakerymaster.ui.screens.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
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
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.ShopInventoryItem
import com.galrira.bakerymaster.data.model.ShopInventoryResponse
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.successGreen
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import kotlinx.coroutines.launch
import com.galrira.bakerymaster.ui.common.RefreshableScreen
import com.galrira.bakerymaster.ui.common.SummaryBox

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopInventoryScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // This scope is tied to the composable, so an in-flight fetch is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // The inventory stays null until the first successful load. remember keeps it across
    // recompositions, but not across configuration changes.
    var inventory by remember { mutableStateOf<ShopInventoryResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // The initial effect and the refresh callback share this single load path. Each call launches
    // a new coroutine, so overlapping refreshes can run at the same time, and whichever finishes
    // last sets the state.
    fun loadInventory() {
        // Both flags are set before the launch, so the progress indicator appears and any old
        // error clears in the same frame. The previous inventory stays visible meanwhile.
        isLoading = true
        errorMsg = null
        scope.launch {
            try {
                val response = RetrofitClient(context).getApiService().getShopInventory()
                // Both the HTTP status and the body's own success flag must pass, so a 2xx reply
                // with success false counts as a failure.
                if (response.isSuccessful && response.body()?.success == true) {
                    inventory = response.body()?.data
                } else {
                    // The server's message is preferred. A non-2xx reply has no parsed body, so a
                    // 500, for example, falls back to "Failed to load (500)".
                    errorMsg = response.body()?.message ?: "Failed to load (${response.code()})"
                }
            } catch (e: Exception) {
                // Any exception becomes a message and is not rethrown, and inventory keeps its
                // previous value.
                errorMsg = "Network error: ${e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    // The Unit key runs the first load once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadInventory() }

    // The arguments are positional, in this order: title, data, loading flag, error, back action
    // and reload.
    RefreshableScreen("Counter Inventory", inventory, isLoading, errorMsg, onBackClick, { loadInventory() }) { data ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The summary row is always the first list item, even when there are no items.
            item {
                // Totals as the server sends them.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // weight(1f) on each box splits the row into three equal widths. All three
                    // figures are shown as the server sends them.
                    SummaryBox("Items", data.totalItemsCount.toString(), textPrimary, brandCyanLight, Modifier.weight(1f))
                    SummaryBox("Total Stock", qtyText(data.totalStockCount), textPrimary, brandCyanLight, Modifier.weight(1f))
                    SummaryBox("Low Stock", data.lowStockCount.toString(), dangerRed, brandCyanLight, Modifier.weight(1f))
                }
            }
            // isNullOrEmpty covers both a missing list and an empty one, and either case shows a
            // single placeholder row.
            if (data.items.isNullOrEmpty()) item { Text("No items", color = textMuted) }
            // Stable id keys let the list keep each row's identity across refreshes. The lazy list
            // rejects duplicate keys, so ids must be unique within the response.
            items(data.items.orEmpty(), key = { it.id }) { InventoryRow(it) }
        }
    }
}

/** One item; merged so a reader (and a test) takes name, stock and flag as one row. */
@Composable
private fun InventoryRow(item: ShopInventoryItem) {
    // background comes before padding, so the tint and the 10dp rounded shape cover the whole row,
    // padding included.
    Row(
        Modifier.fillMaxWidth()
            .background(if (item.isLow) dangerBg else Color.White, RoundedCornerShape(10.dp))
            .padding(12.dp)
            .semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted name column takes all the width left over after the stock column is
        // measured.
        Column(Modifier.weight(1f)) {
            Text(item.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // A null category shows as "-" and the price is formatted to two decimals. For
            // example, price 12.5 with unit "kg" gives "₹12.50/kg", followed by the minimum
            // through qtyText.
            Text(
                "${item.categoryName ?: "-"} · ₹${"%.2f".format(item.defaultPrice)}/${item.unit} · Min ${qtyText(item.minStockAlert)}",
                color = textMuted, fontSize = 11.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The stock figure is red when isLow is true and green otherwise.
            Text("${qtyText(item.currentStock)} ${item.unit}", color = if (item.isLow) dangerRed else successGreen,
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            // The extra LOW tag conveys the state in text as well as colour.
            if (item.isLow) Text("LOW", color = dangerRed, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}
