/*
 * Renders the admin catalogue editor. It loads items, categories and production units from the API
 * into one remembered catalogue, filters it by category for display, and lets the admin set
 * prices, edit, add, delete and bulk-change items. All state sits in remembered holders inside
 * ItemsPriceManagerScreen; the cards, chips and internal helpers only write those holders. Each
 * dialog appears while its holder is non-null or its flag is true. Every write goes through
 * runWrite, which on success closes the dialog and calls loadCatalog, so the list is always
 * redrawn from the server rather than patched locally.
 */
package com.galrira.bakerymaster.ui.screens.admin

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ViewAgenda
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.ApiResponse
import com.galrira.bakerymaster.data.model.BakeryItem
import com.galrira.bakerymaster.data.model.BulkAdjustPricesRequest
import com.galrira.bakerymaster.data.model.BulkChangeCategoryRequest
import com.galrira.bakerymaster.data.model.BulkChangeProductionRequest
import com.galrira.bakerymaster.data.model.BulkCreateItemsRequest
import com.galrira.bakerymaster.data.model.BulkDeleteItemsRequest
import com.galrira.bakerymaster.data.model.BulkItemPayload
import com.galrira.bakerymaster.data.model.BulkSetGstRequest
import com.galrira.bakerymaster.data.model.Category
import com.galrira.bakerymaster.data.model.CreateCategoryRequest
import com.galrira.bakerymaster.data.model.CreateItemRequest
import com.galrira.bakerymaster.data.model.DeleteItemRequest
import com.galrira.bakerymaster.data.model.ItemsCatalogResponse
import com.galrira.bakerymaster.data.model.UnitItem
import com.galrira.bakerymaster.data.model.UpdateItemRequest
import com.galrira.bakerymaster.data.model.UpdatePriceRequest
import com.galrira.bakerymaster.data.remote.BakeryApiService
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.borderSubtle
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import java.util.Locale
import kotlinx.coroutines.launch
import retrofit2.Response

/** Units the editor offers besides those the catalogue already uses. */
private val baseUnits = listOf("pcs", "kg", "g", "pack", "box", "dozen")

/**
 * The linked map keeps insertion order, so the bottom-bar buttons appear in this order. The keys
 * are the action strings that the bulk dialog's when branches match, and any key other than
 * category, production, gst or adjust falls to the delete branch.
 */
private val bulkActionTitles = linkedMapOf(
    "category" to "Change Category",
    "production" to "Production Unit",
    "gst" to "Set GST",
    "adjust" to "Adjust Prices",
    "delete" to "Delete Selected",
)

/**
 * Takes only onBackClick and fetches everything else itself. The holders below use remember, so
 * they last across recompositions but start fresh each time the screen enters composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ItemsPriceManagerScreen(onBackClick: () -> Unit) {
    // The context is used both for Toasts and to build a new RetrofitClient for every request.
    val context = LocalContext.current
    // Coroutines launched here are tied to this composition and are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()

    // Starts true, so the empty-list text stays hidden until the first load has finished.
    val isLoading = remember { mutableStateOf(true) }
    // While a write runs, every dialog's confirm button is disabled, so a second tap cannot send
    // the same request again.
    val isSaving = remember { mutableStateOf(false) }
    // Starts as an empty response, so cats, units and shown can be derived before the first reply
    // arrives.
    val catalog = remember { mutableStateOf(ItemsCatalogResponse()) }
    // Null means all categories. This only filters what is already loaded and never triggers a
    // fetch.
    val selectedCategoryId = remember { mutableStateOf<Int?>(null) }
    // Null means no unit filter. loadCatalog sends the id as a string, or null for All Units.
    val selectedUnitId = remember { mutableStateOf<Int?>(null) }
    // Holds item ids, not indexes, so a selection survives category filtering and reloads. The
    // bottom bar shows only while this list is non-empty.
    val selectedItemIds = remember { mutableStateListOf<Int>() }
    // False shows the full cards; true shows the ItemsPriceManagerProductItem rows.
    val compactView = remember { mutableStateOf(false) }

    // Price and full-edit dialogs: the cards write these holders, the dialogs below read them.
    val editingItem = remember { mutableStateOf<BakeryItem?>(null) }
    // Text of the single-price dialog, seeded by startPriceEdit with the formatted current price.
    val newPriceText = remember { mutableStateOf("") }
    // Non-null opens the full editor for that item; the field holders below are overwritten by
    // openFullEditor each time it opens.
    val editingProductFull = remember { mutableStateOf<BakeryItem?>(null) }
    val editFullName = remember { mutableStateOf("") }
    val editFullCategory = remember { mutableStateOf<Int?>(null) }
    val editFullStream = remember { mutableStateOf("bakery") }
    val editFullProductionUnitId = remember { mutableStateOf<Int?>(null) }
    val editFullUnit = remember { mutableStateOf("pcs") }
    val editFullPrice = remember { mutableStateOf("") }
    val editFullGstPercent = remember { mutableStateOf("") }
    val editFullMinStock = remember { mutableStateOf("") }
    // Non-null opens the delete confirmation for that item.
    val itemToDelete = remember { mutableStateOf<BakeryItem?>(null) }

    // Category dialog flag. The "+ Category" button clears the name, but the stream keeps its last
    // choice.
    val showAddCategory = remember { mutableStateOf(false) }
    val newCategoryName = remember { mutableStateOf("") }
    val newCategoryStream = remember { mutableStateOf("bakery") }
    // The bulk-add rows start as one empty row and go back to one empty row only after a
    // successful upload. Cancelling keeps what was typed.
    val showBulkAdd = remember { mutableStateOf(false) }
    val bulkItemsList = remember { mutableStateListOf(BulkItemEntryState()) }
    val bulkRawText = remember { mutableStateOf("") }
    // Key of the open bulk-action dialog (see bulkActionTitles), null when none is open.
    val bulkAction = remember { mutableStateOf<String?>(null) }
    // These three inputs are reset by every bulk-action button before its dialog opens.
    val bulkCategoryId = remember { mutableStateOf<Int?>(null) }
    val bulkUnitId = remember { mutableStateOf<Int?>(null) }
    val bulkValue = remember { mutableStateOf("") }
    // Sent as the adjust mode, either "percent" or "fixed". It is not reset between dialogs, so
    // the last choice is kept.
    val adjustMode = remember { mutableStateOf("percent") }

    // Short Toast on the screen's context, used for every validation message and server reply.
    fun toast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    // Fetches the catalogue for the current unit filter and replaces it wholesale. On failure the
    // old catalogue stays on screen. Example: with a selection of {3, 7}, a reload that returns
    // items 3 and 9 leaves the selection as {3}.
    fun loadCatalog() {
        scope.launch {
            isLoading.value = true
            try {
                // selectedUnitId is read when the coroutine runs, so callers set the filter before
                // calling this.
                val resp = RetrofitClient(context).getApiService().getItemsCatalog(selectedUnitId.value?.toString())
                val body = resp.body()
                // Both HTTP success and the body's own success flag are needed. A 200 reply with
                // success false goes to the else branch and shows the server's message.
                if (resp.isSuccessful && body?.success == true) {
                    // A successful reply with no data empties the screen rather than keeping stale
                    // items.
                    catalog.value = body.data ?: ItemsCatalogResponse()
                    // Bulk actions apply to the selection, so it keeps only items still listed.
                    selectedItemIds.retainAll(catalog.value.items.map { it.id }.toSet())
                } else {
                    toast(body?.message ?: "Failed to load items")
                }
            } catch (e: Exception) {
                // Any thrown error, such as no connection or an unreadable body, is shown as a
                // Toast and leaves the catalogue unchanged.
                toast("Network error: ${e.localizedMessage}")
            } finally {
                // Runs on every path, so the progress bar never stays stuck after an error.
                isLoading.value = false
            }
        }
    }

    // One write: on success shows its message, runs onDone (closing its dialog) and reloads.
    fun <T> runWrite(
        call: suspend (BakeryApiService) -> Response<ApiResponse<T>>,
        message: (ApiResponse<T>) -> String = { it.message },
        onDone: () -> Unit,
    ) {
        // The generic T lets one helper wrap every endpoint that returns an ApiResponse<T>.
        // message defaults to the server's own text, and the bulk add overrides it with counts.
        scope.launch {
            isSaving.value = true
            try {
                // call receives a freshly built service, so each dialog only names the endpoint
                // and its request body.
                val resp = call(RetrofitClient(context).getApiService())
                val body = resp.body()
                // On success the order is toast, then onDone, then reload. The dialog closes and
                // any selection clears before the new list arrives.
                if (resp.isSuccessful && body?.success == true) {
                    toast(message(body))
                    onDone()
                    loadCatalog()
                } else {
                    // On failure onDone is not run, so the dialog stays open with its input for
                    // correction. Without a server message the Toast shows the HTTP code, for
                    // example "Request failed (500)".
                    toast(body?.message ?: "Request failed (${resp.code()})")
                }
            } catch (e: Exception) {
                toast("Network error: ${e.localizedMessage}")
            } finally {
                // Re-enables the confirm buttons whatever the outcome.
                isSaving.value = false
            }
        }
    }

    // Keyed on Unit, this runs once when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) { loadCatalog() }

    // These values are recomputed on every recomposition from the current catalogue and filters.
    val cats = catalog.value.categories
    val units = catalog.value.productionUnits
    // Example: with category 4 selected, only items whose categoryId is 4 remain; with null
    // selected, all loaded items show.
    val shown = catalog.value.items.filter { selectedCategoryId.value == null || it.categoryId == selectedCategoryId.value }
    // The base units come first, then units already used by items, then the editor's current unit;
    // blanks are dropped and duplicates keep their first position. Example: extra units "kg" and
    // "tray" give pcs, kg, g, pack, box, dozen, tray. distinct is needed because these strings are
    // the lazy-row keys, and Compose throws on duplicate keys.
    val unitChoices = (baseUnits + catalog.value.items.map { it.unit } + editFullUnit.value).filter { it.isNotBlank() }.distinct()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Items & Price Manager", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    IconButton(onClick = { compactView.value = !compactView.value }) {
                        // The icon reflects the current mode: ViewAgenda while compact, ViewList
                        // otherwise.
                        Icon(
                            if (compactView.value) Icons.Default.ViewAgenda else Icons.AutoMirrored.Filled.ViewList,
                            contentDescription = "Compact View",
                        )
                    }
                    IconButton(onClick = { loadCatalog() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = brandBlue,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
        bottomBar = {
            if (selectedItemIds.isNotEmpty()) {
                // The bulk bar exists only while something is selected, so every bulk action has
                // at least one id.
                Surface(color = Color.White, shadowElevation = 8.dp) {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${selectedItemIds.size} selected", fontWeight = FontWeight.Bold, color = textPrimary)
                            Spacer(Modifier.weight(1f))
                            // Clear empties the selection, which also removes this bar.
                            TextButton(onClick = { selectedItemIds.clear() }) { Text("Clear") }
                        }
                        // Scrolls sideways because five buttons may not fit the width.
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Each button clears the previous action's value, category and unit
                            // before opening, so nothing carries over between actions. adjustMode
                            // is left as it was.
                            bulkActionTitles.forEach { (key, title) ->
                                OutlinedButton(onClick = {
                                    bulkValue.value = ""
                                    bulkCategoryId.value = null
                                    bulkUnitId.value = null
                                    bulkAction.value = key
                                }) { Text(title, fontSize = 12.sp) }
                            }
                        }
                    }
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(appBackground)) {
            // Shown above the list during loads; the current list stays visible underneath.
            if (isLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = brandBlue)
            // A production unit reloads the catalogue for that kitchen; categories filter what is loaded.
            UnitChips(units, selectedUnitId.value, "All Units", Modifier.padding(horizontal = 12.dp)) {
                // The filter is set before loadCatalog reads it. The category filter is not reset,
                // so a category with no items in this unit shows the empty text.
                selectedUnitId.value = it
                loadCatalog()
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A fixed string key cannot clash with the integer category-id keys of the chips
                // after it.
                item(key = "all") {
                    FilterChip(
                        selected = selectedCategoryId.value == null,
                        onClick = { selectedCategoryId.value = null },
                        label = { Text("All", fontSize = 12.sp) },
                    )
                }
                // The chips are keyed by category id, so each chip keeps its identity when the
                // category list changes. The null content type puts them all in one reuse pool.
                items(
                    cats.size,
                    key = ItemsPriceManagerCategoryKeyLookup({ it.id }, cats),
                    contentType = ItemsPriceManagerCategoryTypeLookup(ItemsPriceManagerCategoryNullType, cats),
                ) { i -> ItemsPriceManagerCategoryChipContent(cats, selectedCategoryId)(this, i) }
            }
            Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Opens the editor on a blank item preset with the current category and unit
                // filters and a minimum stock of 5.0. The price holder is then cleared, so the
                // field starts empty rather than showing the formatted default.
                Button(onClick = {
                    // A new item opens the full editor; id 0 makes Save create it.
                    openFullEditor(
                        BakeryItem(categoryId = selectedCategoryId.value, productionUnitId = selectedUnitId.value, minStockAlert = 5.0),
                        cats, editingProductFull, editFullName, editFullCategory, editFullStream,
                        editFullProductionUnitId, editFullUnit, editFullPrice, editFullGstPercent, editFullMinStock,
                    )
                    editFullPrice.value = ""
                }, colors = ButtonDefaults.buttonColors(containerColor = brandBlue)) { Text("+ Item", fontSize = 12.sp) }
                // Only the name is cleared; the stream keeps its last choice.
                OutlinedButton(onClick = { newCategoryName.value = ""; showAddCategory.value = true }) { Text("+ Category", fontSize = 12.sp) }
                // Opens on whatever rows were left from a cancelled upload.
                OutlinedButton(onClick = { showBulkAdd.value = true }) { Text("Bulk Add", fontSize = 12.sp) }
            }
            // Waiting for loading to end keeps this text from flashing during a fetch.
            if (!isLoading.value && shown.isEmpty()) {
                Text("No items here yet", color = textMuted, modifier = Modifier.padding(24.dp))
            }
            // weight(1f) gives the list all the height left under the chips and buttons.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by item id from the filtered list, so filtering or reloading
                // keeps each row tied to its item rather than to its position.
                items(
                    shown.size,
                    key = ItemsPriceManagerItemKeyLookup({ it.id }, shown),
                    contentType = ItemsPriceManagerItemTypeLookup(ItemsPriceManagerItemNullType, shown),
                ) { i ->
                    if (compactView.value) {
                        // Builds the compact row from the shared holders, then calls it with this
                        // LazyItemScope and the index.
                        ItemsPriceManagerProductItem(
                            shown, selectedItemIds, cats, editingItem, newPriceText, editingProductFull, editFullName,
                            editFullCategory, editFullStream, editFullProductionUnitId, editFullUnit, editFullPrice,
                            editFullGstPercent, editFullMinStock, itemToDelete,
                        )(this, i)
                    } else {
                        // Selection is tested by id against the shared list, so a reload that
                        // keeps the id keeps the row highlighted.
                        val item = shown[i]
                        val isSelected = item.id in selectedItemIds
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = if (isSelected) Color(0xFFEFF6FF) else Color.White),
                            border = BorderStroke(1.dp, if (isSelected) brandBlue else borderSubtle),
                        ) {
                            // Receives every holder so the card can select, price-edit, fully edit
                            // or delete through the internal helpers below.
                            ItemPriceCardContent(
                                isSelected, item, selectedItemIds, cats, editingItem, newPriceText, editingProductFull,
                                editFullName, editFullCategory, editFullStream, editFullProductionUnitId, editFullUnit,
                                editFullPrice, editFullGstPercent, editFullMinStock, itemToDelete,
                            )
                        }
                    }
                }
            }
        }
    }

    // Only the captured item's id goes to the server. Example: "12.5" sends 12.5, while "abc"
    // shows a Toast and leaves the dialog open.
    editingItem.value?.let { item ->
        FormDialog("Set Price: ${item.name}", "Save", !isSaving.value, { editingItem.value = null }, onConfirm = {
            val price = newPriceText.value.trim().toDoubleOrNull()
            if (price == null) toast("Enter a valid price")
            else runWrite({ it.updateItemPrice(UpdatePriceRequest(item.id, price)) }) { editingItem.value = null }
        }) { DecimalField(newPriceText, "New Price (₹)") }
    }

    // The checks run in order and only the first failure is reported. For example, an empty name
    // together with a bad price reports only the name. Empty GST or minimum-stock text does not
    // parse, so both need a value. A unit cleared by UnitToggle is sent as "pcs", and a null
    // production unit is sent as is.
    editingProductFull.value?.let { item ->
        FormDialog(if (item.id == 0) "Add Item" else "Edit Item", "Save", !isSaving.value, { editingProductFull.value = null }, onConfirm = {
            val name = editFullName.value.trim()
            val price = editFullPrice.value.trim().toDoubleOrNull()
            val gst = editFullGstPercent.value.trim().toDoubleOrNull()
            val minStock = editFullMinStock.value.trim().toDoubleOrNull()
            val categoryId = editFullCategory.value
            val unit = editFullUnit.value.ifBlank { "pcs" }
            val close = { editingProductFull.value = null }
            when {
                name.isEmpty() -> toast("Item name is required")
                price == null -> toast("Enter a valid price")
                gst == null || minStock == null -> toast("Enter valid GST and minimum stock")
                categoryId == null -> toast("Select a category")
                // An id of 0 creates the item; any other id updates that item in place.
                item.id == 0 -> runWrite({
                    it.createItem(CreateItemRequest(
                        name = name, categoryId = categoryId, itemType = editFullStream.value, productionUnitId = editFullProductionUnitId.value,
                        unit = unit, defaultPrice = price, gstPercent = gst, minStockAlert = minStock,
                    ))
                }, onDone = close)
                else -> runWrite({
                    it.updateItem(UpdateItemRequest(
                        itemId = item.id, name = name, categoryId = categoryId, itemType = editFullStream.value,
                        productionUnitId = editFullProductionUnitId.value, unit = unit, defaultPrice = price, gstPercent = gst, minStockAlert = minStock,
                    ))
                }, onDone = close)
            }
        }) {
            // These fields edit the holders directly, so Cancel simply drops them and the next
            // openFullEditor overwrites them.
            OutlinedTextField(editFullName.value, { editFullName.value = it }, label = { Text("Item Name") }, singleLine = true)
            FieldLabel("Category")
            // Uses the same chip row as the bulk category change, writing to editFullCategory.
            CategoryChipRow(cats, editFullCategory)
            FieldLabel("Stream")
            StreamChips(editFullStream)
            FieldLabel("Production Unit")
            // The "No Unit" chip writes null, which is saved as no production unit.
            UnitChips(units, editFullProductionUnitId.value, "No Unit") { editFullProductionUnitId.value = it }
            FieldLabel("Unit")
            // One chip per unit string, keyed by the string itself.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(
                    unitChoices.size,
                    key = UnitItemsKey({ it }, unitChoices),
                    contentType = UnitItemsContentType(UnitItemsNullType, unitChoices),
                ) { i -> UnitItemsContent(unitChoices, editFullUnit)(this, i) }
            }
            DecimalField(editFullPrice, "Price (₹)")
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Both share the row's width equally through weight(1f).
                DecimalField(editFullGstPercent, "GST %", Modifier.weight(1f))
                DecimalField(editFullMinStock, "Min Stock", Modifier.weight(1f))
            }
        }
    }

    // Confirm only; the red confirm button comes from danger = true.
    itemToDelete.value?.let { item ->
        FormDialog("Delete Item", "Delete", !isSaving.value, { itemToDelete.value = null }, danger = true, onConfirm = {
            runWrite({ it.deleteItem(DeleteItemRequest(itemId = item.id)) }) { itemToDelete.value = null }
        }) { Text("Delete ${item.name} from the catalogue?") }
    }

    if (showAddCategory.value) {
        // A blank or whitespace-only name is refused before any request is sent.
        FormDialog("Add Category", "Save", !isSaving.value, { showAddCategory.value = false }, onConfirm = {
            val name = newCategoryName.value.trim()
            if (name.isEmpty()) toast("Category name is required")
            else runWrite({ it.createCategory(CreateCategoryRequest(name = name, itemType = newCategoryStream.value)) }) { showAddCategory.value = false }
        }) {
            // Typing here writes straight to newCategoryName, which the confirm handler trims.
            OutlinedTextField(newCategoryName.value, { newCategoryName.value = it }, label = { Text("Category Name") }, singleLine = true)
            StreamChips(newCategoryStream)
        }
    }

    // Form rows and pasted lines are checked in that order. A pasted line needs text before its
    // last comma and a number after it: "Bun, 20" passes, while "Bun 20" has no comma, gives an
    // empty name part and is refused. Pasted text is only checked here and is sent unparsed as
    // rawText.
    if (showBulkAdd.value) {
        FormDialog("Bulk Add Items", "Upload", !isSaving.value, { showBulkAdd.value = false }, onConfirm = {
            // Rows left wholly blank are skipped; a half-filled row is refused.
            val rows = bulkItemsList.filter { it.name.isNotBlank() || it.price.isNotBlank() }
            val lines = bulkRawText.value.lines().filter { it.isNotBlank() }
            val badLine = lines.firstOrNull { it.substringBeforeLast(",", "").isBlank() || it.substringAfterLast(",").trim().toDoubleOrNull() == null }
            when {
                // A row with only a price filled reaches this check and stops the upload.
                rows.any { it.name.isBlank() } -> toast("Item name is required")
                rows.any { it.price.trim().toDoubleOrNull() == null } -> toast("Enter a valid price")
                // The Toast quotes the first bad line so it can be found in the pasted text.
                badLine != null -> toast("Use name, price on each line: $badLine")
                rows.isEmpty() && lines.isEmpty() -> toast("Add at least one item")
                else -> runWrite({
                    // Blank category and unit fall back to "General Bakery" and "pcs". rawText is
                    // null when no line is filled. New items take the screen's unit filter as
                    // their production unit.
                    it.bulkCreateItems(BulkCreateItemsRequest(
                        items = rows.map { r ->
                            BulkItemPayload(
                                name = r.name.trim(),
                                categoryName = r.category.trim().ifEmpty { "General Bakery" },
                                unit = r.unit.trim().ifEmpty { "pcs" },
                                defaultPrice = r.price.trim().toDouble(),
                            )
                        },
                        rawText = bulkRawText.value.takeIf { lines.isNotEmpty() },
                        productionUnitId = selectedUnitId.value,
                    ))
                }, { r -> r.data?.let { "Added ${it.addedCount}, updated ${it.updatedCount}, new categories ${it.categoriesCreated}" } ?: r.message }) {
                    // Runs after the Toast, which shows the added, updated and new-category
                    // counts, or the server message when data is null. It then resets the form to
                    // a single empty row with no pasted text.
                    showBulkAdd.value = false
                    bulkItemsList.clear()
                    bulkItemsList.add(BulkItemEntryState())
                    bulkRawText.value = ""
                }
            }
        }) {
            // One card per row. The index and list are passed along so each row's content can work
            // on its own entry.
            bulkItemsList.forEachIndexed { index, state ->
                Card(border = BorderStroke(1.dp, borderSubtle), colors = CardDefaults.cardColors(containerColor = appBackground)) {
                    BulkItemEntryContent(state, index, bulkItemsList)
                }
            }
            // Appends an empty row; empty rows are skipped on upload.
            TextButton(onClick = { bulkItemsList.add(BulkItemEntryState()) }) { Text("+ Add Row") }
            // This is the pasted-text path; its lines are validated in the confirm handler above.
            FieldLabel("Or paste one item a line: name, price")
            // Accepts any number of lines; only the non-blank ones are checked on upload.
            OutlinedTextField(bulkRawText.value, { bulkRawText.value = it }, label = { Text("Pasted Items") }, minLines = 3)
        }
    }

    // The ids are copied from the selection at composition, and the title shows their count, for
    // example "Set GST (4 items)". Success closes the dialog and clears the selection, while
    // Cancel keeps it.
    bulkAction.value?.let { action ->
        val ids = selectedItemIds.toList()
        // Passed as onDone, so it runs only after a successful write.
        val done = { bulkAction.value = null; selectedItemIds.clear() }
        // Any action key not in the title map would show "null" in the title.
        FormDialog("${bulkActionTitles[action]} (${ids.size} items)", "Apply", !isSaving.value, { bulkAction.value = null }, onConfirm = {
            val value = bulkValue.value.trim().toDoubleOrNull()
            when (action) {
                "category" -> bulkCategoryId.value?.let { cid ->
                    runWrite({ it.bulkChangeCategory(BulkChangeCategoryRequest(itemIds = ids, categoryId = cid)) }, onDone = done)
                } ?: toast("Select a category")
                // No unit chosen sends null, which unassigns.
                "production" -> runWrite({
                    // Here bulkUnitId is sent even when null, unlike the category branch, which
                    // refuses null.
                    it.bulkChangeProduction(BulkChangeProductionRequest(itemIds = ids, productionUnitId = bulkUnitId.value))
                }, onDone = done)
                "gst" -> if (value == null) toast("Enter a valid GST %")
                    else runWrite({ it.bulkSetGst(BulkSetGstRequest(itemIds = ids, gstPercent = value)) }, onDone = done)
                "adjust" -> if (value == null) toast("Enter a valid amount")
                    else runWrite({ it.bulkAdjustPrices(BulkAdjustPricesRequest(itemIds = ids, mode = adjustMode.value, value = value)) }, onDone = done)
                else -> runWrite({ it.bulkDeleteItems(BulkDeleteItemsRequest(itemIds = ids)) }, onDone = done)
            }
        }) {
            // Only the inputs for the current action are shown; delete just asks for confirmation.
            when (action) {
                "category" -> CategoryChipRow(cats, bulkCategoryId)
                "production" -> UnitChips(units, bulkUnitId.value, "Unassign") { bulkUnitId.value = it }
                "gst" -> DecimalField(bulkValue, "GST %")
                "adjust" -> {
                    // "percent" and "fixed" are the mode strings sent in BulkAdjustPricesRequest.
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("percent" to "Percent (%)", "fixed" to "Fixed (₹)").forEach { (mode, label) ->
                            FilterChip(selected = adjustMode.value == mode, onClick = { adjustMode.value = mode }, label = { Text(label) })
                        }
                    }
                    // A negative value lowers the prices.
                    DecimalField(bulkValue, "Change By")
                }
                else -> Text("Delete the ${ids.size} selected items from the catalogue?")
            }
        }
    }
}

/** A dialog with a scrolling form, a confirm button and Cancel. */
@Composable
private fun FormDialog(
    title: String,
    confirmLabel: String,
    enabled: Boolean,
    onDismiss: () -> Unit,
    danger: Boolean = false,
    onConfirm: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text(title) },
    text = { Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp), content = content) },
    confirmButton = {
        Button(onClick = onConfirm, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = if (danger) dangerRed else brandBlue)) {
            // The confirm button is disabled while enabled is false, but Cancel and tapping
            // outside always call onDismiss. The form column scrolls so long forms, such as many
            // bulk rows, still fit.
            Text(confirmLabel)
        }
    },
    dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
)

/** The category chips of the item editor and the bulk category change. */
@Composable
private fun CategoryChipRow(cats: List<Category>, state: MutableState<Int?>) {
    // The chips are keyed by category id and all share the null content type, like the screen's
    // filter chips.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(
            cats.size,
            key = CategoryItemsKey({ it.id }, cats),
            contentType = CategoryItemsContentType(ItemsPriceManagerCategoryNullType, cats),
        ) { i -> CategoryItemsContent(cats, state)(this, i) }
    }
}


/**
 * A small bold muted heading placed above each group of chips in the dialogs.
 */
@Composable
private fun FieldLabel(text: String) = Text(text, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textMuted)

@Composable
private fun DecimalField(state: MutableState<String>, label: String, modifier: Modifier = Modifier) = OutlinedTextField(
    value = state.value,
    onValueChange = { state.value = it },
    label = { Text(label) },
    singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    modifier = modifier,
)

/** One chip for "none" (null) and one for each production kitchen. */
@Composable
private fun UnitChips(units: List<UnitItem>, selectedId: Int?, noneLabel: String, modifier: Modifier = Modifier, onSelect: (Int?) -> Unit) {
    // Putting null first gives the "none" chip. Since the test is selectedId == u?.id, a null
    // selection highlights that chip; for example, selectedId 2 highlights only the unit with id
    // 2.
    Row(modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        (listOf<UnitItem?>(null) + units).forEach { u ->
            FilterChip(selected = selectedId == u?.id, onClick = { onSelect(u?.id) }, label = { Text(u?.name ?: noneLabel, fontSize = 12.sp) })
        }
    }
}

/** The bakery / sweets stream of an item or category, labelled like the card's stream badge. */
@Composable
private fun StreamChips(stream: MutableState<String>) {
    // Writes "bakery" or "sweets", the same values Category.emoji and unitType test for.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("bakery" to "\uD83E\uDD50 Bakery", "sweets" to "\uD83C\uDF77 Sweets").forEach { (value, label) ->
            FilterChip(selected = stream.value == value, onClick = { stream.value = value }, label = { Text(label) })
        }
    }
}

// ── Helpers the item cards call ──

internal fun toggleItemSelection(selectedItemIds: SnapshotStateList<Int>, item: BakeryItem) {
    // remove returns true when the id was present. Example: with {3, 7}, toggling 7 leaves {3},
    // and toggling 9 gives {3, 9}.
    if (!selectedItemIds.remove(item.id)) selectedItemIds.add(item.id)
}

internal fun startPriceEdit(item: BakeryItem, editingItem: MutableState<BakeryItem?>, newPriceText: MutableState<String>) {
    // The text is filled before the holder is set, so the dialog opens already showing the price.
    newPriceText.value = item.defaultPrice.formatPrice()
    editingItem.value = item
}

internal fun openFullEditor(
    item: BakeryItem,
    allCategories: List<Category>,
    editingProductFull: MutableState<BakeryItem?>,
    editFullName: MutableState<String>,
    editFullCategory: MutableState<Int?>,
    editFullStream: MutableState<String>,
    editFullProductionUnitId: MutableState<Int?>,
    editFullUnit: MutableState<String>,
    editFullPrice: MutableState<String>,
    editFullGstPercent: MutableState<String>,
    editFullMinStock: MutableState<String>,
) {
    // Copies every field into the editor holders. editingProductFull is set last, and that is what
    // opens the dialog.
    editFullName.value = item.name
    // A category that no longer exists is left unchosen, so Save asks for one.
    editFullCategory.value = allCategories.firstOrNull { it.id == item.categoryId }?.id
    // unitType turns a null itemType into "bakery", so the stream chips always have one chosen.
    editFullStream.value = item.unitType
    editFullProductionUnitId.value = item.productionUnitId
    editFullUnit.value = item.unit
    // formatPrice turns null into "0.00", so each of these fields starts with parseable text.
    editFullPrice.value = item.defaultPrice.formatPrice()
    editFullGstPercent.value = item.gstPercent.formatPrice()
    editFullMinStock.value = item.minStockAlert.formatPrice()
    editingProductFull.value = item
}

/**
 * Only opens the confirmation; the delete itself runs from the dialog's confirm handler.
 */
internal fun confirmDelete(item: BakeryItem, itemToDelete: MutableState<BakeryItem?>) {
    itemToDelete.value = item
}

/** Two decimals with a dot whatever the device locale, so edit fields parse back. */
fun Double?.formatPrice(): String = String.format(Locale.US, "%.2f", this ?: 0.0)

/** Same pictures as the card's stream badge. */
val Category.emoji: String get() = if (itemType == "sweets") "\uD83C\uDF77" else "\uD83E\uDD50"

// ItemsPriceManagerProductItem's names for BakeryItem's fields. The catalogue keeps one price per
// item (kitchens supply the branches at it), so cost and selling price are the same field.
val BakeryItem.itemName: String get() = name
/**
 * A missing category name reads as an empty string.
 */
val BakeryItem.category: String get() = categoryName.orEmpty()
/**
 * Null itemType is treated as "bakery".
 */
val BakeryItem.unitType: String get() = itemType ?: "bakery"
val BakeryItem.sellingPrice: Double get() = defaultPrice
val BakeryItem.costPrice: Double get() = defaultPrice

/** One editable row of the bulk-add list; its fields are state so the row redraws as it is typed. */
class BulkItemEntryState {
    /**
     * Each field is its own state, so typing in one field redraws only what reads it.
     */
    var name by mutableStateOf("")
    var category by mutableStateOf("")
    /**
     * New rows start on "pcs", the same unit the upload uses for a blank unit.
     */
    var unit by mutableStateOf("pcs")
    var price by mutableStateOf("")
}

/** The element of the ExtraItems* list lookups; no caller reads a member of it. */
class ExtraDefinition

/** Chooses the category, or clears it when it is already chosen. */
class CategoryToggle(private val cat: Category, private val state: MutableState<Int?>) : () -> Unit {
    /**
     * Example: with state 3, tapping category 3 gives null; with state 5, it gives 3.
     */
    override fun invoke() {
        state.value = if (state.value == cat.id) null else cat.id
    }
}

/** Chooses the unit, or clears it when it is already chosen (Save then sends "pcs"). */
class UnitToggle(private val unit: String, private val state: MutableState<String>) : () -> Unit {
    override fun invoke() {
        state.value = if (state.value == unit) "" else unit
    }
}

/**
 * Returns the chip label as a composable lambda, so it can be built outside composition and drawn
 * later.
 */
fun CategoryChipLabel(cat: Category): @Composable () -> Unit = { Text(cat.name, fontSize = 12.sp) }

/**
 * Same as CategoryChipLabel, for a unit string.
 */
fun UnitChipLabel(unit: String): @Composable () -> Unit = { Text(unit, fontSize = 12.sp) }
