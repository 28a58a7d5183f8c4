package com.galrira.bakerymaster.ui.screens.shop

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.galrira.bakerymaster.data.model.CartPayloadItem
import com.galrira.bakerymaster.data.model.Category
import com.galrira.bakerymaster.data.model.CreateB2bOrderRequest
import com.galrira.bakerymaster.data.model.TaggedProductionUnit
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.borderLight
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.brandSurface
import com.galrira.bakerymaster.ui.theme.dangerText
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.textSecondary
import com.galrira.bakerymaster.util.ShareUtils
import kotlinx.coroutines.launch

/**
 * A shop's supply order to one of its kitchens: pick the kitchen, step the quantities of its items, add a
 * note and submit. The placed order can then be sent to the kitchen on WhatsApp.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopB2BOrderScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val user = remember { SessionManager(context).getUser() }
    val scope = rememberCoroutineScope()

    var kitchens by remember { mutableStateOf<List<TaggedProductionUnit>>(emptyList()) }
    // Starts on the shop's bakery kitchen, or its sweets kitchen when it has no bakery one.
    var selectedKitchenId by remember { mutableStateOf(user?.mappedProductionId ?: user?.mappedSweetProductionId) }
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    val orderQuantities = remember { mutableStateMapOf<Int, Double>() }
    var notes by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var isSubmitting by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // The server's reply for the placed order (order_number, total_amount, production_phone).
    var placedOrder by remember { mutableStateOf<Map<String, Any>?>(null) }

    val selectedKitchen = kitchens.firstOrNull { it.id == selectedKitchenId }
    val orderedItems = categories.flatMap { it.items }.filter { (orderQuantities[it.id] ?: 0.0) > 0 }
    val estimatedTotal = orderedItems.sumOf { it.defaultPrice * (orderQuantities[it.id] ?: 0.0) }

    // The catalogue is per kitchen, so it is reloaded whenever the kitchen changes.
    LaunchedEffect(selectedKitchenId) {
        isLoading = true
        errorMsg = null
        try {
            val res = RetrofitClient(context).getApiService().getShopItems(user?.id, selectedKitchenId)
            if (res.isSuccessful && res.body()?.success == true) {
                val data = res.body()?.data
                kitchens = data?.taggedProductionUnits ?: emptyList()
                categories = data?.categories ?: emptyList()
            } else {
                errorMsg = res.body()?.message ?: "Failed to load items."
            }
        } catch (e: Exception) {
            errorMsg = "Network error: ${e.localizedMessage}"
        } finally {
            isLoading = false
        }
    }

    fun submitOrder() {
        val lines = orderQuantities.filter { it.value > 0 }.map { CartPayloadItem(itemId = it.key, quantity = it.value) }
        // An order with no quantities is never sent to the kitchen.
        if (lines.isEmpty()) {
            Toast.makeText(context, "Add a quantity to at least one item.", Toast.LENGTH_SHORT).show()
            return
        }
        isSubmitting = true
        scope.launch {
            try {
                val req = CreateB2bOrderRequest(lines, selectedKitchen?.productionType ?: "bakery", selectedKitchenId, notes.trim())
                val res = RetrofitClient(context).getApiService().createB2bOrder(req)
                if (res.isSuccessful && res.body()?.success == true) {
                    Toast.makeText(context, "✓ ${res.body()?.message ?: "Order placed."}", Toast.LENGTH_LONG).show()
                    placedOrder = res.body()?.data ?: emptyMap()
                } else {
                    Toast.makeText(context, res.body()?.message ?: "Failed to place order.", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Error: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            } finally {
                isSubmitting = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Kitchen Supply Order", color = Color.White, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.Default.ChevronLeft, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlueDark)
            )
        },
        bottomBar = {
            Surface(color = brandSurface, shadowElevation = 8.dp) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("${orderedItems.size} items", color = textMuted, fontSize = 12.sp)
                        Text("Est. ₹${String.format("%.2f", estimatedTotal)}", color = textPrimary, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
                    }
                    Button(
                        onClick = { submitOrder() },
                        enabled = !isSubmitting,
                        colors = ButtonDefaults.buttonColors(containerColor = brandAmber)
                    ) {
                        if (isSubmitting) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(16.dp))
                        else Text("Place Order", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(appBackground)
                .padding(paddingValues)
                .padding(horizontal = 14.dp)
        ) {
            // Kitchen picker: the production units mapped to this shop.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                kitchens.forEach { k ->
                    FilterChip(
                        selected = k.id == selectedKitchenId,
                        onClick = {
                            // One order goes to one kitchen: quantities picked for another kitchen are dropped.
                            if (k.id != selectedKitchenId) orderQuantities.clear()
                            selectedKitchenId = k.id
                        },
                        label = { Text(k.name, fontSize = 13.sp) },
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
            errorMsg?.let { Text(it, color = dangerText, fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp)) }
            when {
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = brandBlue)
                }
                categories.all { it.items.isEmpty() } -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No items to order from this kitchen.", color = textMuted, fontSize = 14.sp)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 16.dp)
                ) {
                    categories.filter { it.items.isNotEmpty() }.forEach { category ->
                        item(key = "category-${category.id}") {
                            Text(category.name, color = textSecondary, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                        }
                        items(category.items, key = { it.id }) { item ->
                            // One requester per card, so a focused quantity field scrolls its card above the keyboard.
                            val bringIntoViewRequester = remember { BringIntoViewRequester() }
                            Card(
                                modifier = Modifier.fillMaxWidth().bringIntoViewRequester(bringIntoViewRequester),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = brandSurface),
                                border = androidx.compose.foundation.BorderStroke(1.dp, borderLight)
                            ) {
                                ShopB2BOrderCardContent(item, orderQuantities[item.id] ?: 0.0, scope, bringIntoViewRequester, orderQuantities)
                            }
                        }
                    }
                    item(key = "notes") {
                        OutlinedTextField(
                            value = notes,
                            onValueChange = { notes = it },
                            label = { Text("Notes for kitchen") },
                            modifier = Modifier.fillMaxWidth(),
                            minLines = 2
                        )
                    }
                }
            }
        }
    }

    // After placing: offer the WhatsApp message to the kitchen, or go back.
    placedOrder?.let { data ->
        val orderNumber = data["order_number"]?.toString() ?: ""
        AlertDialog(
            onDismissRequest = onBackClick,
            title = { Text("Order #$orderNumber Placed", fontWeight = FontWeight.ExtraBold, color = brandBlueDark) },
            text = { Text("${orderedItems.size} items sent to ${selectedKitchen?.name ?: "the kitchen"}. Send the order to the kitchen on WhatsApp?", color = textPrimary) },
            confirmButton = {
                Button(onClick = {
                    ShareUtils.shareKitchenOrderToWhatsApp(
                        context = context,
                        orderNumber = orderNumber,
                        shopName = user?.name ?: "",
                        kitchenName = selectedKitchen?.name ?: "",
                        kitchenPhone = data["production_phone"] as? String,
                        itemsSummary = orderedItems.joinToString("\n") { "• ${it.name}: ${orderQuantities[it.id].toString().removeSuffix(".0")} ${it.unit}" },
                        totalAmount = data["total_amount"] as? Double ?: estimatedTotal,
                        notes = notes
                    )
                }) { Text("Share on WhatsApp") }
            },
            dismissButton = { TextButton(onClick = onBackClick) { Text("Done") } }
        )
    }
}
