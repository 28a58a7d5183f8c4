/*
 * Builds the admin screen for a merged baking sheet. It fetches a baking matrix for a chosen date
 * and view filter, shows it under a top bar, and offers two print formats and a cancelled-orders
 * card. All screen state lives in MutableState holders created in ConsolidatedBakingMatrixScreen
 * and passed down to the helpers, which read and write them directly. A change to the date or
 * filter state restarts a LaunchedEffect that calls loadMatrix, and the sync button calls the same
 * function with a popup instead of the loading flag. loadMatrix stores the fetched response in
 * matrixResponse, which the header, the print button's visibility and the print dialog all read
 * before KitchenSlipPrinter receives the rows.
 */
package com.galrira.bakerymaster.ui.screens.admin

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.BakingMatrixItem
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.data.model.CancelledOrderInfo
import com.galrira.bakerymaster.data.model.TaggedShopHeader
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.common.KitchenSlipPrinter
import com.galrira.bakerymaster.ui.common.SyncProgressDialog
import com.galrira.bakerymaster.ui.theme.BrandCyanLight
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.dangerText
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.textSecondary
import com.galrira.bakerymaster.ui.theme.BrandEmerald
import com.galrira.bakerymaster.ui.theme.dangerBg
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composes nothing; the print dialog passes it to its required confirmButton slot.
 */
val emptyComposable: @Composable () -> Unit = {}

val cancelText: @Composable RowScope.() -> Unit = {
            Text("Cancel")
        }

/**
 * The white tint keeps the arrow visible on the brandBlueDark container set in
 * consolidatedBakingMatrixTopBar.
 */
val backIcon: @Composable () -> Unit = {
                    Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }

val printOptionTitle: @Composable () -> Unit = { Text("🖨️ Select Print Option", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold) }

val totalOnlyCard: @Composable ColumnScope.() -> Unit = {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("📄", fontSize = 24.sp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text("Total Only (Kitchen Baking Slip)", color = Color(0xFF1E3A8A), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                            Text("Compact 2-column portrait slip. Left side completes first, then right side page by page.", color = Color(0xFF475569), fontSize = 11.sp)
                        }
                    }
                }

val overallShopCard: @Composable ColumnScope.() -> Unit = {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("📊", fontSize = 24.sp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text("Overall Shop Matrix (Distribution)", color = Color(0xFF065F46), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                            Text("Landscape multi-shop distribution sheet showing individual branch shop allocations.", color = Color(0xFF475569), fontSize = 11.sp)
                        }
                    }
                }

val printIcon: @Composable () -> Unit = {
                        Icon(Icons.Filled.Print, contentDescription = "Print Options", tint = Color.White)
                    }

/**
 * Content of the sync action, which reruns loadMatrix with the sync popup instead of the inline
 * loading flag.
 */
val syncIcon: @Composable () -> Unit = {
                        Icon(Icons.Filled.Refresh, contentDescription = "Sync", tint = Color.White)
                    }

val sheetDateLabel: @Composable () -> Unit = { Text("Sheet Date (YYYY-MM-DD)", fontSize = 10.sp) }

val loadDateIcon: @Composable RowScope.() -> Unit = {
                    Icon(Icons.Filled.Search, contentDescription = "Load Date", modifier = Modifier.size(16.dp))
                }

// Admin screen showing the consolidated baking matrix, with sync progress and print format dialogs.
@Composable
fun ConsolidatedBakingMatrixScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // Every fetch from loadMatrix is launched in this scope, so fetches still running are
    // cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()

    // Remembered so recompositions reuse one formatter; its yyyy-MM-dd output is the form sent as
    // the request date.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    // Index of the selected date chip: 0 for Today, 1 for Yesterday and 2 for Custom Date,
    // matching the label order in DateChipsRow.
    val selectedDateFilter = remember { mutableStateOf(0) }
    // Both start at today's date. customDate holds the typed text, and selectedDateStr is the date
    // actually requested; it changes only when a chip or applyCustomDate copies a value into it.
    val customDate = remember { mutableStateOf(dateFormat.format(Date())) }
    val selectedDateStr = remember { mutableStateOf(dateFormat.format(Date())) }
    // Sent as the view argument of getBakingMatrix; selectAllView and selectOrderedView switch it
    // between all and ordered.
    val selectedViewFilter = remember { mutableStateOf("all") }
    // Stays null until the first successful load, so every reader falls back to empty lists or
    // default names.
    val matrixResponse = remember { mutableStateOf<BakingMatrixResponse?>(null) }
    // Raised only for filter-driven reloads. isSyncing and isSyncCompleted drive the sync popup
    // for the sync button instead.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSyncing = remember { mutableStateOf(false) }
    val isSyncCompleted = remember { mutableStateOf(false) }
    val showPrintOptionDialog = remember { mutableStateOf(false) }

    // Reading the values here subscribes the composition to them, so a change yields new keys for
    // the LaunchedEffect below and restarts it.
    val selectedDate = selectedDateStr.value
    val selectedView = selectedViewFilter.value

    // Reload the matrix whenever the selected date or view filter changes
    LaunchedEffect(selectedDate, selectedView) {
        // Runs on first composition with today's date and the all filter, then after each change.
        // Writing the same string back leaves the key unchanged, so no reload happens.
        loadMatrix(scope, isSyncing, isSyncCompleted, isLoading, errorMessage, context, selectedDateStr, selectedViewFilter, matrixResponse)
    }

    SyncProgressDialog(
        isSyncing = isSyncing.value,
        isSyncCompleted = isSyncCompleted.value,
        title = "Syncing Merged Data Sheet..."
    ) {
        // Dismissing the popup only clears its flags; see dismissSyncDialog.
        dismissSyncDialog(isSyncing, isSyncCompleted)
    }

    if (showPrintOptionDialog.value) {
        // The defaults let the dialog render even if no response has loaded, though the print
        // button is hidden when the matrix is empty.
        val matrix = matrixResponse.value?.matrix ?: emptyList()
        val shops = matrixResponse.value?.shops ?: emptyList()
        val kitchenName = matrixResponse.value?.kitchenName ?: "Master Production Kitchen"
        // The confirm slot is empty because each format card in the body acts as its own
        // confirm; the cards print through KitchenSlipPrinter's two sheets.
        AlertDialog(
            onDismissRequest = { dismissPrintOptionDialog(showPrintOptionDialog) },
            confirmButton = emptyComposable,
            dismissButton = { printOptionDialogDismissButton(showPrintOptionDialog) },
            title = printOptionTitle,
            text = {
                printOptionsContent(context, matrix, kitchenName, shops, showPrintOptionDialog, selectedDateStr)
            }
        )
    }

    // The top bar and the body get the same state holders, so a sync or filter action in one
    // updates what the other shows.
    Scaffold(
        topBar = {
            consolidatedBakingMatrixTopBar(
                matrixResponse,
                onBackClick,
                scope,
                context,
                showPrintOptionDialog,
                isSyncing,
                isSyncCompleted,
                isLoading,
                errorMessage,
                selectedDateStr,
                selectedViewFilter
            )
        },
        content = { paddingValues ->
            ConsolidatedBakingMatrixContent(
                dateFormat,
                errorMessage,
                selectedDateFilter,
                selectedDateStr,
                customDate,
                matrixResponse,
                selectedViewFilter,
                isLoading,
                paddingValues
            )
        }
    )
}

// The coroutine that loads the baking matrix, and the dialog dismissal callbacks.

private fun loadMatrix(
    scope: CoroutineScope,
    isSyncing: MutableState<Boolean>,
    isSyncCompleted: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    context: Context,
    selectedDateStr: MutableState<String>,
    selectedViewFilter: MutableState<String>,
    matrixResponse: MutableState<BakingMatrixResponse?>,
    showSyncPopup: Boolean = false
) {
    // A kitchen sees its own matrix; admins get the kitchen the server picks.
    val user = SessionManager(context).getUser()
    // Only a user whose role is exactly production sends an id; a null user or any other role
    // sends null.
    val kitchenId = if (user?.role == "production") user.id else null
    // The popup and the loading flag are alternatives. The popup is used for the sync button, and
    // the flag for reloads driven by the filters.
    if (showSyncPopup) {
        isSyncing.value = true
        isSyncCompleted.value = false
    } else {
        isLoading.value = true
    }
    // Clears the earlier error so it does not stay on screen while the new load runs.
    errorMessage.value = null
    // The request runs asynchronously, and loadMatrix returns as soon as the coroutine is
    // launched.
    scope.launch {
        try {
            val apiService = RetrofitClient(context).getApiService()
            // Date and filter are read when the coroutine runs, not when loadMatrix was called.
            val response = apiService.getBakingMatrix(
                selectedDateStr.value,
                selectedViewFilter.value,
                kitchenId
            )
            // Both the HTTP status and the body's success flag must hold; a null body counts as
            // failure.
            if (response.isSuccessful && response.body()?.success == true) {
                // Success replaces the whole response. On failure the previous response is kept,
                // so the last loaded sheet stays on screen.
                matrixResponse.value = response.body()?.data
                if (showSyncPopup) {
                    // Shows the completed state; after the 1000 ms delay both flags are cleared,
                    // which hides the popup.
                    isSyncCompleted.value = true
                    // Keep the completed state visible briefly before hiding the sync popup
                    delay(1000)
                    isSyncing.value = false
                    isSyncCompleted.value = false
                }
            } else {
                // The server's message is used if present, else the fixed text. Clearing isSyncing
                // closes the popup at once, without the completed state.
                errorMessage.value = response.body()?.message ?: "Failed to load merged data sheet."
                isSyncing.value = false
            }
        } catch (e: Exception) {
            // Any exception, including one thrown while building the client, ends here and closes
            // the popup.
            errorMessage.value = "Network error: ${e.localizedMessage}"
            isSyncing.value = false
        } finally {
            // Runs on every path, so the loading flag never stays raised; in popup mode it was
            // never raised and stays false.
            isLoading.value = false
        }
    }
}

/**
 * Hides the popup by clearing both flags. A load still in flight is not cancelled, and it writes
 * its result when it finishes.
 */
private fun dismissSyncDialog(
    isSyncing: MutableState<Boolean>,
    isSyncCompleted: MutableState<Boolean>
) {
    isSyncing.value = false
    isSyncCompleted.value = false
}

private fun dismissPrintOptionDialog(showPrintOptionDialog: MutableState<Boolean>) {
    showPrintOptionDialog.value = false
}

// Body of the print-option dialog: one card per printing format.
@Composable
private fun printOptionsContent(
    context: Context,
    list: List<BakingMatrixItem>,
    kitchenName: String,
    shopsList: List<TaggedShopHeader>,
    showPrintOptionDialog: MutableState<Boolean>,
    selectedDateStr: MutableState<String>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Choose printing format for consolidated production sheet:",
            color = textSecondary,
            fontSize = 13.sp
        )

        // Option 1: KITCHEN PRODUCTION SHEET
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The dialog flag is cleared first, in the same click, so the dialog closes
                    // when the print call is made.
                    showPrintOptionDialog.value = false
                    // The totals-only sheet takes the rows and kitchen name but no shop headers;
                    // the date is whatever selectedDateStr holds at click time.
                    KitchenSlipPrinter.printConsolidatedMasterSheet(
                        context,
                        selectedDateStr.value,
                        list,
                        kitchenName
                    )
                },
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF6FF)),
            border = BorderStroke(1.5.dp, Color(0xFF2563EB))
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = "📄 KITCHEN PRODUCTION SHEET",
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
                Text(
                    text = "Prints a printer-friendly centered list of total units needed for baking only.",
                    fontSize = 11.sp,
                    color = Color.DarkGray
                )
            }
        }

        // Option 2: OVERALL BAKING MATRIX
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    showPrintOptionDialog.value = false
                    // The distribution sheet also receives shopsList, alongside the same rows,
                    // date and kitchen name.
                    KitchenSlipPrinter.printOverallBakingMatrix(
                        context,
                        selectedDateStr.value,
                        list,
                        shopsList,
                        kitchenName
                    )
                },
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFECFDF5)),
            border = BorderStroke(1.5.dp, BrandEmerald)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = "📊 OVERALL BAKING MATRIX",
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
                Text(
                    text = "Prints detailed breakdown tracking how units are split among each delivery branch slip.",
                    fontSize = 11.sp,
                    color = Color.DarkGray
                )
            }
        }
    }
}

@Composable
private fun printOptionDialogDismissButton(showPrintOptionDialog: MutableState<Boolean>) {
    // Same effect as dismissing the dialog outside its bounds: only the flag is cleared.
    TextButton(onClick = { showPrintOptionDialog.value = false }) {
        Text("CANCEL", color = Color.Gray)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun consolidatedBakingMatrixTopBar(
    matrixResponse: MutableState<BakingMatrixResponse?>,
    onNavigateBack: () -> Unit,
    scope: CoroutineScope,
    context: Context,
    showPrintOptionDialog: MutableState<Boolean>,
    isSyncing: MutableState<Boolean>,
    isSyncCompleted: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    selectedDateStr: MutableState<String>,
    selectedViewFilter: MutableState<String>
) {
    TopAppBar(
        title = {
            MergedSheetHeader(matrixResponse)
        },
        navigationIcon = {
            NavigationIconButton(onNavigateBack)
        },
        actions = {
            TopBarActions(
                scope,
                context,
                matrixResponse,
                showPrintOptionDialog,
                isSyncing,
                isSyncCompleted,
                isLoading,
                errorMessage,
                selectedDateStr,
                selectedViewFilter
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = brandBlueDark
        )
    )
}

@Composable
private fun MergedSheetHeader(matrixResponse: MutableState<BakingMatrixResponse?>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "📊 Merged Data Sheet",
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold
        )
        val res = matrixResponse.value
        // Defaults apply while no response has loaded, or when the response leaves these fields
        // null.
        val kitchenName = res?.kitchenName ?: "Master Production Kitchen"
        val rawType = res?.kitchenType ?: "Bakery"
        // Only the first character is uppercased, with Locale.ROOT, and the rest is kept as is:
        // pastry becomes Pastry, and bAKERY becomes BAKERY. The isNotEmpty check keeps
        // substring(0, 1) from failing on an empty type.
        val kitchenType = if (rawType.isNotEmpty()) {
            rawType.substring(0, 1).uppercase(Locale.ROOT) + rawType.substring(1)
        } else {
            rawType
        }
        Text(
            text = "$kitchenName ($kitchenType) • Page 11",
            color = BrandCyanLight,
            fontSize = 11.sp
        )
    }
}

@Composable
private fun NavigationIconButton(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack, content = backIcon)
}

@Composable
private fun RowScope.TopBarActions(
    scope: CoroutineScope,
    context: Context,
    matrixResponse: MutableState<BakingMatrixResponse?>,
    showPrintOptionDialog: MutableState<Boolean>,
    isSyncing: MutableState<Boolean>,
    isSyncCompleted: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    selectedDateStr: MutableState<String>,
    selectedViewFilter: MutableState<String>
) {
    // A null response or null matrix counts as empty, so the print button only appears when there
    // are rows to print.
    if ((matrixResponse.value?.matrix ?: emptyList()).isNotEmpty()) {
        IconButton(onClick = { showPrintOptionDialog.value = true }, content = printIcon)
    }
    // The sync button is shown even with no data and passes showSyncPopup = true.
    IconButton(
        onClick = {
            loadMatrix(scope, isSyncing, isSyncCompleted, isLoading, errorMessage, context, selectedDateStr, selectedViewFilter, matrixResponse, true)
        },
        content = syncIcon
    )
}

@Composable
private fun ErrorMessageText(errorMessage: MutableState<String?>) {
    // The !! means callers must compose this only while errorMessage holds a message; a null value
    // throws.
    Text(
        text = errorMessage.value!!,
        modifier = Modifier.padding(10.dp),
        color = dangerText,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun DateChipsRow(
    dateFormat: SimpleDateFormat,
    selectedDateFilter: MutableState<Int>,
    selectedDateStr: MutableState<String>,
    customDate: MutableState<String>
) {
    // The order of labels fixes the chip indices that DateChip maps to dates, so reordering the
    // list changes the date each chip picks.
    val labels = listOf("\uD83D\uDCC5 Today", "\u23EE\uFE0F Yesterday", "\uD83D\uDDD3\uFE0F Custom Date")
    LazyRow {
        // forEachIndexed adds one LazyRow item per label and passes its position as the chip
        // index.
        labels.forEachIndexed { index, label ->
            item {
                DateChip(index, label, dateFormat, selectedDateFilter, selectedDateStr, customDate)
            }
        }
    }
}

@Composable
private fun DateChip(
    index: Int,
    label: String,
    dateFormat: SimpleDateFormat,
    selectedDateFilter: MutableState<Int>,
    selectedDateStr: MutableState<String>,
    customDate: MutableState<String>
) {
    // A chip is highlighted when its index equals the stored chip index.
    val selected = selectedDateFilter.value == index
    // The click lambda is remembered per index and formatter and writes through the same state
    // holders on every click.
    val onClick: () -> Unit = remember<() -> Unit>(
        index, dateFormat) {
            {
                selectedDateFilter.value = index
                when (index) {
                    // Today formats the current time at click time, so tapping it again after
                    // midnight picks up the new day.
                    0 -> selectedDateStr.value = dateFormat.format(Date())
                    1 -> {
                        // Calendar subtracts one calendar day and rolls over month and year
                        // boundaries; for example, the first of March becomes the last day of
                        // February.
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.DAY_OF_YEAR, -1)
                        selectedDateStr.value = dateFormat.format(cal.getTime())
                    }
                    // Custom copies whatever customDate holds now, so typed text takes effect even
                    // without applyCustomDate.
                    2 -> selectedDateStr.value = customDate.value
                    else -> Unit
                }
            }
        }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(text = label, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = brandBlueDark,
            selectedLabelColor = Color.White
        )
    )
}

@Composable
private fun OrderedItemsLabel(activeCount: Int) {
    // activeCount is shown in parentheses after the label; the caller supplies the number.
    Text(
        text = "\uD83D\uDD25 Ordered Items ($activeCount)",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun AllProductsLabel(allCount: Int) {
    Text(
        text = "\uD83D\uDCCB All Products ($allCount)",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Only the typed text changes; the request date stays until applyCustomDate or the Custom chip
 * copies it.
 */
private fun onCustomDateChanged(customDate: MutableState<String>, it: String) {
    customDate.value = it
}

/**
 * No format check happens here, and the trimmed text becomes the date that the reload effect
 * requests.
 */
private fun applyCustomDate(customDate: MutableState<String>, selectedDateStr: MutableState<String>) {
    // Trimming turns "  x " into "x".
    selectedDateStr.value = customDate.value.trim()
}

private fun selectOrderedView(selectedViewFilter: MutableState<String>) {
    // Changing the filter key restarts the LaunchedEffect, so the matrix reloads with the ordered
    // view.
    selectedViewFilter.value = "ordered"
}

private fun selectAllView(selectedViewFilter: MutableState<String>) {
    // Setting all while all is already selected leaves the key unchanged and triggers no reload.
    selectedViewFilter.value = "all"
}

@Composable
private fun SummaryRow(
    totalOrders: Int,
    shopsList: List<*>,
    itemsList: List<*>,
    selectedDateStr: MutableState<String>
) {
    // Only list sizes are used, so any element type is accepted; for example, 3 shops and 40 items
    // show Outlets: 3 • Items: 40.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The date shown is the requested one, which can differ from the loaded data while a new
        // load runs or after a failed one.
        Text(
            text = "\uD83D\uDCC5 " + selectedDateStr.value,
            color = textPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Orders: ${totalOrders} • Outlets: ${shopsList.size} • Items: ${itemsList.size}",
            color = brandBlueDark,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// Column header label for a shop; shop numbers are shown 1-based.
@Composable
internal fun ShopHeader(shopIndex: Int) {
    // shopIndex 0 prints SHOP 1, and shopIndex 4 prints SHOP 5.
    Text(
        "SHOP ${shopIndex + 1}",
        fontSize = 9.sp,
        color = BrandCyanLight,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

internal fun LazyListScope.addMatrixItems(
    itemsList: List<BakingMatrixItem>, shopsList: List<TaggedShopHeader>
) {
    // items emits one lazy entry per BakingMatrixItem, and each MatrixRow receives the whole shop
    // list.
    items(itemsList) { item ->
        MatrixRow(item, shopsList)
    }
}

// Card body that lists the cancelled production orders,
// with each order's number, shop, reason and status.
@Composable
fun ColumnScope.CancelledOrdersContent(cancelledList: List<CancelledOrderInfo>) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The count comes from the list size. An empty list still shows this header and the
        // subtitle with (0), and no rows.
        Text(
            "❌ Cancelled Production Orders (${cancelledList.size})",
            color = Color(0xFFB91C1C), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold
        )
        Text(
            "Excluded from baking matrix totals",
            color = Color(0xFF991B1B), fontSize = 10.sp
        )
        Spacer(Modifier.height(8.dp))
        // Each order becomes a row with number and shop on the left and a status badge on the
        // right.
        cancelledList.forEach { info ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "#${info.orderNumber} • ${info.shopName}",
                        color = Color(0xFF1E293B), fontSize = 11.sp, fontWeight = FontWeight.Bold
                    )
                    // A null reason shows the fixed fallback text.
                    Text(
                        info.cancelReason ?: "Cancelled by shop",
                        color = Color(0xFFB91C1C), fontSize = 10.sp
                    )
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = dangerBg,
                ) {
                    // uppercase() with no locale argument is locale-invariant in Kotlin, so the
                    // badge text does not vary with the device language.
                    Text(
                        info.status.uppercase(),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFFB91C1C), fontSize = 9.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
            // A divider follows every row, the last one included.
            HorizontalDivider(color = dangerBg)
        }
    }
}
