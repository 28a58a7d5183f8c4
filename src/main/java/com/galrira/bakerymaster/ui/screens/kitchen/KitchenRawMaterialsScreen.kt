/*
 * Shows the kitchen's raw-material stock list and lets staff add a material or change a material's
 * stock through the API. KitchenRawMaterialsScreen owns all the state: the fetched
 * RawMaterialsResponse, a loading flag, whether the add dialog is open, and which material is
 * being edited. The two dialogs only check their input and build a request, which they hand back
 * through a callback. The screen sends that request through save, and save closes the dialogs and
 * calls load again so the list and counts show the server's figures. Nothing is changed locally,
 * so every number on screen comes from the last successful load.
 */
package com.galrira.bakerymaster.ui.screens.kitchen

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.AddRawMaterialRequest
import com.galrira.bakerymaster.data.model.ApiResponse
import com.galrira.bakerymaster.data.model.KitchenRawMaterial
import com.galrira.bakerymaster.data.model.RawMaterialsResponse
import com.galrira.bakerymaster.data.model.UpdateRawMaterialStockRequest
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import kotlinx.coroutines.launch
import retrofit2.Response
import com.galrira.bakerymaster.ui.common.qtyText

/**
 * Tapping a card sets editing, which opens StockDialog, and the add button sets showAddDialog.
 * Both are plain state, so the dialogs appear and disappear purely through recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KitchenRawMaterialsScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first successful load, so the tiles show 0 and the list is empty until then.
    // A failed load leaves the previous data in place rather than clearing it.
    var data by remember { mutableStateOf<RawMaterialsResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<KitchenRawMaterial?>(null) }

    // Fetches in the composition's coroutine scope, so the request is cancelled if the screen
    // leaves composition. isLoading is reset in finally, so the progress bar goes away after
    // success, a server error or an exception alike.
    fun load() {
        scope.launch {
            isLoading = true
            try {
                val response = RetrofitClient(context).getApiService().getKitchenRawMaterials()
                // Both HTTP success and the body's success flag must hold. A 200 reply with
                // success false is treated as a failure and its message is shown.
                if (response.isSuccessful && response.body()?.success == true) {
                    data = response.body()?.data
                } else {
                    Toast.makeText(context, response.body()?.message ?: "Could not load raw materials", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
            }
        }
    }

    // Add and stock changes share the reply handling: close the dialog and reload only on success.
    fun save(call: suspend () -> Response<ApiResponse<Map<String, Any>>>) {
        scope.launch {
            try {
                // The caller builds the request, so this one path serves both addRawMaterial and
                // updateRawMaterialStock.
                val response = call()
                if (response.isSuccessful && response.body()?.success == true) {
                    Toast.makeText(context, response.body()?.message ?: "Saved", Toast.LENGTH_SHORT).show()
                    // Clearing both flags closes whichever dialog sent the request. A failed save
                    // leaves that dialog open with the typed values still in place for another
                    // try.
                    showAddDialog = false
                    editing = null
                    // load starts its own coroutine, so the refreshed list arrives after this
                    // toast has been shown.
                    load()
                } else {
                    Toast.makeText(context, response.body()?.message ?: "Save failed", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Keyed on Unit, so the first fetch runs once when the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) { load() }

    // The dialog's remembered fields exist only while it is shown, so each time it opens it starts
    // again from its defaults.
    if (showAddDialog) {
        AddMaterialDialog(onDismiss = { showAddDialog = false }) { request ->
            save { RetrofitClient(context).getApiService().addRawMaterial(request) }
        }
    }
    // The dialog works on the material object captured when its card was tapped, so its
    // current-stock line shows the figure from that snapshot.
    editing?.let { material ->
        StockDialog(material, onDismiss = { editing = null }) { request ->
            save { RetrofitClient(context).getApiService().updateRawMaterialStock(request) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Raw Materials", fontWeight = FontWeight.Bold, fontSize = 17.sp) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }
                },
                actions = {
                    IconButton(onClick = { showAddDialog = true }) { Icon(Icons.Default.Add, contentDescription = "Add Material", tint = Color.White) }
                    IconButton(onClick = { load() }, content = syncIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlueDeep, titleContentColor = Color.White)
            )
        },
        containerColor = appBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The counts come from the server's totals, not from the size of the list, and
                // read 0 until data arrives.
                CountTile("Total items", data?.totalItems ?: 0, Modifier.weight(1f))
                CountTile("Low stock", data?.lowStockCount ?: 0, Modifier.weight(1f))
            }
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by id keeps each card's identity stable when a reload reorders or changes
                // the list.
                items(data?.materials.orEmpty(), key = { it.id }) { m ->
                    Card(
                        onClick = { editing = m },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = if (m.isLowStock) dangerBg else Color.White)
                    ) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(m.name, fontWeight = FontWeight.Bold, color = textPrimary, fontSize = 15.sp)
                                // For example, a material in ingredients measured in kg reads
                                // "ingredients • alert at … kg", with the alert figure passed
                                // through qtyText.
                                Text("${m.category} • alert at ${qtyText(m.minimumAlertStock)} ${m.unit}", color = textMuted, fontSize = 12.sp)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text("${qtyText(m.currentStock)} ${m.unit}", fontWeight = FontWeight.ExtraBold, color = if (m.isLowStock) dangerRed else textPrimary)
                                if (m.isLowStock) {
                                    Surface(shape = RoundedCornerShape(4.dp), color = dangerRed) {
                                        Text("LOW STOCK", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 4.dp))
                                    }
                                }
                                Text("Update ›", color = textMuted, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collects a new material's fields and calls onAdd only once they pass the checks. It never closes
 * itself on confirm, because the screen closes it after a successful save.
 */
@Composable
private fun AddMaterialDialog(onDismiss: () -> Unit, onAdd: (AddRawMaterialRequest) -> Unit) {
    val context = LocalContext.current
    var name by remember { mutableStateOf("") }
    // Category and unit start with default values, and a blank entry falls back to the same
    // default when the request is built.
    var category by remember { mutableStateOf("ingredients") }
    var unit by remember { mutableStateOf("kg") }
    // The numbers are kept as text so the user can type freely, and they are parsed only when Add
    // is pressed.
    var stock by remember { mutableStateOf("0") }
    var alert by remember { mutableStateOf("5") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add Raw Material", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(name, { name = it }, label = { Text("Material Name") }, singleLine = true)
                OutlinedTextField(category, { category = it }, label = { Text("Category") }, singleLine = true)
                OutlinedTextField(unit, { unit = it }, label = { Text("Unit") }, singleLine = true)
                OutlinedTextField(stock, { stock = it }, label = { Text("Opening Stock") }, singleLine = true)
                OutlinedTextField(alert, { alert = it }, label = { Text("Alert Level") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val stockValue = stock.trim().toDoubleOrNull()
                val alertValue = alert.trim().toDoubleOrNull()
                when {
                    // The checks run in order, so a blank name is reported before any number
                    // problem. For example, stock "abc" parses to null and alert "-1" parses to
                    // -1.0, and either one fails the second branch.
                    name.isBlank() -> Toast.makeText(context, "Enter the material name", Toast.LENGTH_SHORT).show()
                    stockValue == null || stockValue < 0 || alertValue == null || alertValue < 0 ->
                        Toast.makeText(context, "Stock and alert level must be numbers", Toast.LENGTH_SHORT).show()
                    else -> onAdd(AddRawMaterialRequest(name = name.trim(), category = category.trim().ifBlank { "ingredients" },
                        unit = unit.trim().ifBlank { "kg" }, initialStock = stockValue, minimumAlertStock = alertValue))
                }
            }) { Text("Add") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** Sets a counted figure, or adds / removes a quantity from the current stock. */
@Composable
private fun StockDialog(material: KitchenRawMaterial, onDismiss: () -> Unit, onSave: (UpdateRawMaterialStockRequest) -> Unit) {
    val context = LocalContext.current
    // The mode is one of the three chip labels, and the same strings are matched when the request
    // is built. Renaming a chip therefore means changing both places.
    var mode by remember { mutableStateOf("Set Stock") }
    // Starts empty, so pressing Save straight away fails the parse and shows a toast instead of
    // sending anything.
    var quantity by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(material.name, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The figure comes from the material passed in, which is the list as it was last
                // loaded.
                Text("Current stock: ${qtyText(material.currentStock)} ${material.unit}", color = textMuted, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf("Set Stock", "Add", "Remove").forEach { m ->
                        FilterChip(selected = mode == m, onClick = { mode = m }, label = { Text(m, fontSize = 12.sp) })
                    }
                }
                OutlinedTextField(quantity, { quantity = it }, label = { Text("Quantity (${material.unit})") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val value = quantity.trim().toDoubleOrNull()
                if (value == null || value < 0) {
                    // Zero is accepted, so Set Stock can record an empty shelf. Negative input is
                    // refused because the direction of the change comes from the mode.
                    Toast.makeText(context, "Enter a valid quantity", Toast.LENGTH_SHORT).show()
                } else {
                    // Set Stock sends an absolute setStock, and the other modes send a signed
                    // quantityChange. For example, typing 2.5 sends quantityChange = -2.5 with
                    // Remove selected and 2.5 with Add. Any mode that is not matched falls into
                    // the Remove branch.
                    onSave(when (mode) {
                        "Set Stock" -> UpdateRawMaterialStockRequest(materialId = material.id, setStock = value)
                        "Add" -> UpdateRawMaterialStockRequest(materialId = material.id, quantityChange = value)
                        else -> UpdateRawMaterialStockRequest(materialId = material.id, quantityChange = -value)
                    })
                }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
