/*
 * Runs the ledger screen for shop, production and admin users, along with the helpers its rows and
 * dialogs share. ledgerRange turns the selected date filter into a from/to pair. loadLedger
 * fetches the ledger for that pair into MutableState holders owned by the screen. submitWrite
 * posts an add or delete, shows the reply as a toast and calls back only on success, which the
 * screen uses to reload. The states are passed as holders rather than values, so each reload reads
 * the filter, custom dates and shop selected at the moment it runs. The role is read once from the
 * stored session, and it decides the title, the summary lines, the entry buttons and whether the
 * shop picker appears.
 */
package com.galrira.bakerymaster.ui.screens.shop

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.AddCreditRequest
import com.galrira.bakerymaster.data.model.AddExpenseRequest
import com.galrira.bakerymaster.data.model.ApiResponse
import com.galrira.bakerymaster.data.model.DeleteCreditRequest
import com.galrira.bakerymaster.data.model.DeleteExpenseRequest
import com.galrira.bakerymaster.data.model.SetOpeningBalanceRequest
import com.galrira.bakerymaster.data.model.ShopCredit
import com.galrira.bakerymaster.data.model.ShopExpense
import com.galrira.bakerymaster.data.model.ShopLedgerResponse
import com.galrira.bakerymaster.data.remote.BakeryApiService
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.screens.admin.UnitChips
import com.galrira.bakerymaster.ui.theme.AppBackground
import com.galrira.bakerymaster.ui.theme.BrandBlueDark
import com.galrira.bakerymaster.ui.theme.CardBackground
import com.galrira.bakerymaster.ui.theme.DangerRed
import com.galrira.bakerymaster.ui.theme.SuccessGreen
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response
import com.galrira.bakerymaster.ui.common.money

/** The shown days: Today (0), Yesterday (1) or the custom range (2). */
private fun ledgerRange(todayStr: String, dateFormat: SimpleDateFormat, filter: Int, start: String, end: String): Pair<String, String> = when (filter) {
    // Today is a single-day range whose two ends are both todayStr.
    0 -> todayStr to todayStr
    // Yesterday parses todayStr back into a Calendar and steps one day back. Calendar carries over
    // months and years, so the first of a month becomes the last day of the previous month. The
    // non-null assertion relies on todayStr having been produced by this same format.
    1 -> dateFormat.format(Calendar.getInstance().apply { time = dateFormat.parse(todayStr)!!; add(Calendar.DAY_OF_MONTH, -1) }.time).let { it to it }
    else -> start to end
}

/** Loads the ledger of the chosen days (and, for an admin, the chosen shop or all shops) into the shared states. */
internal fun loadLedger(
    scope: CoroutineScope, context: Context, selectedShopId: MutableState<Int?>, isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>, todayStr: String, dateFormat: SimpleDateFormat, selectedDateFilter: MutableState<Int>,
    customStartDate: MutableState<String>, customEndDate: MutableState<String>, isAdmin: Boolean, ledgerData: MutableState<ShopLedgerResponse?>
) {
    // The range is taken from the holders' current values before the launch, so a filter changed
    // while the request is in flight does not affect it.
    val (from, to) = ledgerRange(todayStr, dateFormat, selectedDateFilter.value, customStartDate.value, customEndDate.value)
    // Loading starts and any old error clears before the request. The existing ledgerData stays on
    // screen until a successful reply replaces it.
    isLoading.value = true
    errorMsg.value = null
    scope.launch {
        try {
            // Only admins send a shop id, and takeIf turns zero or a negative id into null, the
            // same as no selection. Non-admins always send null.
            val response = RetrofitClient(context).getApiService()
                .getShopLedger(shopId = if (isAdmin) selectedShopId.value?.takeIf { it > 0 } else null, fromDate = from, toDate = to)
            val body = response.body()
            // Success needs a 2xx status and success == true. Otherwise the body's message or a
            // generic text is shown, and the previous data is kept.
            if (response.isSuccessful && body?.success == true) ledgerData.value = body.data
            else errorMsg.value = body?.message ?: "Failed to load ledger"
        } catch (e: Exception) {
            errorMsg.value = "Network error: ${e.message}"
        } finally {
            // The finally block runs on success, failure and exception alike, so the progress bar
            // always stops.
            isLoading.value = false
        }
    }
}

/** Posts one write (ledger, staff or attendance), shows the server's message, and runs onDone (a reload) when it succeeded. */
internal fun submitWrite(
    scope: CoroutineScope, context: Context,
    call: suspend (BakeryApiService) -> Response<ApiResponse<Map<String, Any>>>, onDone: () -> Unit
) {
    // No loading flag is set for writes, so the screen shows no progress, only the toast that
    // follows.
    scope.launch {
        try {
            // The caller's lambda chooses the endpoint; this helper only supplies a service built
            // from the context.
            val response = call(RetrofitClient(context).getApiService())
            val body = response.body()
            // Every reply produces a toast. A non-2xx reply has no parsed body, so the text
            // carries the code, for example "Request failed (404)".
            Toast.makeText(context, body?.message ?: "Request failed (${response.code()})", Toast.LENGTH_SHORT).show()
            // onDone runs only on confirmed success, so after a rejected write the dialogs stay
            // open and no reload happens.
            if (response.isSuccessful && body?.success == true) onDone()
        } catch (e: Exception) {
            // An exception shows a toast and skips onDone.
            Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}

/** The small bold label inside the ledger rows' tinted badge surfaces. */
@Composable
private fun BadgeText(text: String, color: Color) =
    Text(text, color = color, fontSize = 9.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))

/**
 * Production and store expenses get different badge text and tints.
 */
@Composable
internal fun ProdBadgeContent(isProd: Boolean) = BadgeText(if (isProd) "PRODUCTION" else "STORE", if (isProd) Color(0xFFB45309) else DangerRed)

@Composable
internal fun ShopNameBadgeContent(expense: ShopExpense) = BadgeText("🏬 ${expense.shopName}", BrandBlueDark)

@Composable
internal fun StaffNameBadgeContent(expense: ShopExpense) = BadgeText("👤 ${expense.staffName}", Color(0xFF1D4ED8))

/**
 * This is only the icon; the delete itself happens in the handler that ExpenseActionClick returns.
 */
@Composable
internal fun ExpenseActionIconContent() = Icon(Icons.Default.Delete, contentDescription = "Delete expense", tint = DangerRed)

/** The expense row's delete: removes it on the server, then reloads the ledger. */
internal fun ExpenseActionClick(
    expense: ShopExpense, scope: CoroutineScope, context: Context, selectedShopId: MutableState<Int?>, isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>, todayStr: String, dateFormat: SimpleDateFormat, selectedDateFilter: MutableState<Int>,
    customStartDate: MutableState<String>, customEndDate: MutableState<String>, isAdmin: Boolean, ledgerData: MutableState<ShopLedgerResponse?>
): () -> Unit = {
    submitWrite(scope, context, { it.deleteExpense(DeleteExpenseRequest(expenseId = expense.id)) }) {
        // ExpenseActionClick only returns a handler, and the delete is posted when that handler is
        // invoked. On success, this reload fetches with whatever filter and shop the holders
        // contain at that moment.
        loadLedger(scope, context, selectedShopId, isLoading, errorMsg, todayStr, dateFormat, selectedDateFilter, customStartDate, customEndDate, isAdmin, ledgerData)
    }
}

/**
 * Cash and account credits get different badge text and tints.
 */
@Composable
internal fun ShopCreditBadge(isCash: Boolean) = BadgeText(if (isCash) "CASH" else "ACCOUNT", if (isCash) SuccessGreen else Color(0xFF1D4ED8))

/**
 * This is only the icon; ShopCreditAction performs the delete.
 */
@Composable
internal fun ShopCreditIcon() = Icon(Icons.Default.Delete, contentDescription = "Delete credit", tint = DangerRed)

/** The credit row's delete: removes it on the server, then reloads the ledger. */
internal fun ShopCreditAction(
    credit: ShopCredit, scope: CoroutineScope, context: Context, selectedShopId: MutableState<Int?>, isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>, todayStr: String, dateFormat: SimpleDateFormat, selectedDateFilter: MutableState<Int>,
    customStartDate: MutableState<String>, customEndDate: MutableState<String>, isAdmin: Boolean, ledgerData: MutableState<ShopLedgerResponse?>
) = submitWrite(scope, context, { it.deleteCredit(DeleteCreditRequest(creditId = credit.id)) }) {
    // Unlike ExpenseActionClick, ShopCreditAction calls submitWrite directly, so calling it posts
    // the delete immediately instead of returning a handler.
    loadLedger(scope, context, selectedShopId, isLoading, errorMsg, todayStr, dateFormat, selectedDateFilter, customStartDate, customEndDate, isAdmin, ledgerData)
}

/**
 * The status is upper-cased for display only.
 */
@Composable
internal fun ShopLedgerStatusChip(status: String) = BadgeText(status.uppercase(), TextPrimary)

@Composable
internal fun ShopLedgerPlantChip(plantName: String) = BadgeText("🏭 $plantName", Color(0xFFC2410C))

/** One label/value line; merged so a reader (and a test) sees the pair as one node. */
@Composable
internal fun FigureLine(label: String, value: String, bold: Boolean = false, color: Color = TextPrimary) = Row(
    Modifier.fillMaxWidth().padding(vertical = 2.dp).semantics(mergeDescendants = true) {},
    horizontalArrangement = Arrangement.SpaceBetween
) {
    // The label is muted, and SpaceBetween pushes the label and the value to opposite edges of the
    // row.
    Text(label, color = TextMuted, fontSize = 13.sp)
    // bold switches the value to ExtraBold for totals; every other value stays SemiBold.
    Text(value, color = color, fontSize = 13.sp, fontWeight = if (bold) FontWeight.ExtraBold else FontWeight.SemiBold)
}

/**
 * Every ledger amount is formatted through money, so all figures on the screen share one number
 * format.
 */
@Composable
private fun LedgerLine(label: String, value: Double, bold: Boolean = false, color: Color = TextPrimary) = FigureLine(label, money(value), bold, color)

/**
 * The card fills the width with the card background and passes the caller's ColumnScope content
 * through unchanged.
 */
@Composable
private fun LedgerCard(content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) = Card(
    modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = CardBackground), content = content
)

/**
 * One screen for three roles: a shop's ledger, a kitchen's wastage (production expense) ledger, and the admin's
 * client dues (every shop with a per-shop breakdown, or one shop's ledger).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopLedgerScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The role is read once and lowercased, so the checks below ignore case. A missing user gives
    // null, which matches no role and falls through to the shop view.
    val role = remember { SessionManager(context).getUser()?.role?.lowercase() }
    // Both admin roles share the admin view: the shop picker and breakdown, with no add buttons.
    val isAdmin = role == "admin" || role == "superadmin"
    val isProdUser = role == "production"
    // Locale.US keeps the yyyy-MM-dd strings in ASCII digits whatever the device locale. todayStr,
    // ledgerRange and the request dates all rely on this format.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    // todayStr is computed once, so a screen left open past midnight still treats the earlier day
    // as Today.
    val todayStr = remember { dateFormat.format(Date()) }
    // These are plain MutableState holders rather than delegated vars, so they can be passed to
    // loadLedger and the row helpers, which read and write them.
    val ledgerData = remember { mutableStateOf<ShopLedgerResponse?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val selectedShopId = remember { mutableStateOf<Int?>(null) }
    // The filter codes match ledgerRange: 0 Today, 1 Yesterday, 2 Custom.
    val selectedDateFilter = remember { mutableStateOf(0) }
    // The custom range starts as today to today.
    val customStartDate = remember { mutableStateOf(todayStr) }
    val customEndDate = remember { mutableStateOf(todayStr) }
    // "expense", "credit" or "opening" while its dialog is open.
    var dialog by remember { mutableStateOf<String?>(null) }
    // This single closure is the reload used by the first load, the refresh icon, the chips, Apply
    // and every successful write.
    val reload = { loadLedger(scope, context, selectedShopId, isLoading, errorMsg, todayStr, dateFormat, selectedDateFilter, customStartDate, customEndDate, isAdmin, ledgerData) }
    LaunchedEffect(Unit) { reload() }
    val data = ledgerData.value
    // The range is recomputed on each recomposition from the current holders. It labels the
    // summary card and dates new entries, and while Custom is being edited it follows the typed
    // text even before Apply is pressed.
    val range = ledgerRange(todayStr, dateFormat, selectedDateFilter.value, customStartDate.value, customEndDate.value)

    Scaffold(
        containerColor = AppBackground,
        topBar = {
            TopAppBar(
                title = { Text(if (isProdUser) "Wastage Ledger" else if (isAdmin) "Client Dues" else "Shop Ledger", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") } },
                actions = { IconButton(onClick = reload) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = CardBackground)
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // All the controls form one list item, so they scroll away with the content.
            item { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The chip's index is its filter code, so the chip order must match
                    // ledgerRange. Today and Yesterday reload at once, while Custom only reveals
                    // the date fields and waits for Apply.
                    listOf("Today", "Yesterday", "Custom").forEachIndexed { i, label ->
                        FilterChip(selected = selectedDateFilter.value == i, onClick = {
                            selectedDateFilter.value = i
                            if (i < 2) reload()
                        }, label = { Text(label) })
                    }
                }
                // The date fields take free text, which is used exactly as typed when Apply
                // reloads.
                if (selectedDateFilter.value == 2) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(customStartDate.value, { customStartDate.value = it }, Modifier.weight(1f), label = { Text("From") }, singleLine = true)
                    OutlinedTextField(customEndDate.value, { customEndDate.value = it }, Modifier.weight(1f), label = { Text("To") }, singleLine = true)
                    // Apply is the only path that loads a custom range.
                    Button(onClick = reload, Modifier.padding(top = 8.dp)) { Text("Apply") }
                }
                // The shop chips come from the last loaded response, so the picker is empty until
                // a load succeeds. Picking a shop stores the id handed back and reloads.
                if (isAdmin) UnitChips(data?.shops.orEmpty(), selectedShopId.value, allLabel = "All Shops") { selectedShopId.value = it; reload() }
                // Entries are a shop's or a kitchen's own; the admin only views (and may delete).
                if (!isAdmin) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Narrow horizontal padding lets up to three weighted buttons fit on one row.
                    val pad = PaddingValues(horizontal = 6.dp)
                    Button(onClick = { dialog = "expense" }, Modifier.weight(1f), contentPadding = pad) { Text("Add Expense", fontSize = 12.sp) }
                    // Credits and opening balance are for shop users only, so production users see
                    // just the expense button.
                    if (!isProdUser) {
                        OutlinedButton(onClick = { dialog = "credit" }, Modifier.weight(1f), contentPadding = pad) { Text("Add Credit", fontSize = 12.sp) }
                        OutlinedButton(onClick = { dialog = "opening" }, Modifier.weight(1f), contentPadding = pad) { Text("Opening", fontSize = 12.sp) }
                    }
                }
                // The bar tracks loads only, not writes.
                if (isLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                errorMsg.value?.let { Text(it, color = DangerRed, fontSize = 13.sp) }
            } }
            // The card appears once any load has succeeded. Because data is kept after later
            // failures, the old figures stay visible beneath a new error message.
            if (data != null) item {
                LedgerCard {
                    Column(Modifier.padding(12.dp)) {
                        // A single-day range shows one date; otherwise the card shows "first to
                        // last".
                        Text(if (range.first == range.second) range.first else "${range.first} to ${range.second}", color = TextMuted, fontSize = 12.sp)
                        // Production users see only their production expense total.
                        if (isProdUser) {
                            LedgerLine("Production Expenses (${data.productionExpensesCount})", data.productionExpenses, bold = true, color = DangerRed)
                        } else {
                            LedgerLine("Opening Balance", data.openingBalance)
                            LedgerLine("Sales (${data.billsCount} bills)", data.totalCredit, color = SuccessGreen)
                            LedgerLine("Cash Credits", data.cashBalanceAdded, color = SuccessGreen)
                            LedgerLine("Account Credits", data.accountBalanceAdded, color = SuccessGreen)
                            LedgerLine("Store Expenses (${data.storeExpensesCount})", data.storeExpenses, color = DangerRed)
                            // For shop users, this line appears only when at least one production
                            // expense exists.
                            if (data.productionExpensesCount > 0) LedgerLine("Production Expenses", data.productionExpenses, color = DangerRed)
                            LedgerLine("Godown Bill (${data.godownOrdersCount} orders)", data.godownBill, color = DangerRed)
                            LedgerLine("Net Balance", data.netBalance)
                            LedgerLine("Closing Balance", data.closingBalance, bold = true, color = BrandBlueDark)
                        }
                    }
                }
            }
            // The breakdown appears only while selectedShopId is null.
            if (data != null && isAdmin && selectedShopId.value == null) {
                item { SectionTitle("Shop Breakdown") }
                // Tapping a shop's card selects it and reloads, which also hides this breakdown,
                // because the id is no longer null.
                items(data.shopBreakdown) { s ->
                    Card(Modifier.fillMaxWidth().clickable { selectedShopId.value = s.shopId; reload() }, colors = CardDefaults.cardColors(containerColor = CardBackground)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(s.shopName, fontWeight = FontWeight.Bold, color = TextPrimary)
                            LedgerLine("Sales", s.totalCredit, color = SuccessGreen)
                            // Cash and account credits are added into one figure, so 300 and 200
                            // show as money(500.0).
                            LedgerLine("Credits", s.cashBalanceAdded + s.accountBalanceAdded, color = SuccessGreen)
                            LedgerLine("Expenses", s.totalExpenses, color = DangerRed)
                            LedgerLine("Godown Bill", s.godownBill, color = DangerRed)
                            LedgerLine("Closing Balance", s.closingBalance, bold = true, color = BrandBlueDark)
                        }
                    }
                }
            }
            if (data != null) {
                // The Credits header appears only when there are credits, while the Expenses
                // header below is always shown.
                if (data.credits.isNotEmpty()) item { SectionTitle("Credits") }
                items(data.credits) { credit ->
                    LedgerCard {
                        // Content() is called on the value that ShopCreditCardContent returns. A
                        // credit counts as cash only when creditType is exactly "cash"; any other
                        // type counts as account.
                        with(ShopCreditCardContent(credit, credit.creditType == "cash", scope, context, dateFormat, isAdmin, selectedShopId, isLoading,
                            errorMsg, todayStr, selectedDateFilter, customStartDate, customEndDate, ledgerData)) { Content() }
                    }
                }
                item { SectionTitle(if (isProdUser) "Wastage / Expenses" else "Expenses") }
                if (data.expenses.isEmpty()) item { Text("No expenses", color = TextMuted, fontSize = 13.sp) }
                items(data.expenses) { expense ->
                    LedgerCard {
                        // The returned lambda is invoked with the card's ColumnScope. An expense
                        // counts as production only when expenseType is exactly "production".
                        ShopLedgerExpenseContent(expense, expense.expenseType == "production", scope, context, dateFormat, isAdmin, selectedShopId,
                            isLoading, errorMsg, todayStr, selectedDateFilter, customStartDate, customEndDate, ledgerData)(this)
                    }
                }
                if (data.orders.isNotEmpty()) item { SectionTitle("Supply Orders (Godown)") }
                items(data.orders) { order -> LedgerCard { ShopLedgerOrderContent(order, selectedShopId)(this) } }
                if (data.sales.isNotEmpty()) item { SectionTitle("Sales") }
                // Sales are plain lines rather than cards, and the shop name is appended only when
                // present. For example, bill B1 paid by cash at shop Main reads "B1 · CASH ·
                // Main".
                items(data.sales) { sale ->
                    LedgerLine("${sale.billNumber} · ${sale.paymentMethod.uppercase()}${sale.shopName?.let { " · $it" } ?: ""}", sale.grandTotal, color = SuccessGreen)
                }
            }
        }
    }

    // dialog holds a single name, so at most one dialog is open, and setting it to null closes it.
    // The dialogs sit outside the Scaffold, over the whole screen.
    when (dialog) {
        "expense" -> EntryDialog(
            title = if (isProdUser) "Add Wastage / Expense" else "Add Expense",
            kinds = if (isProdUser) emptyList() else listOf("store" to "Store", "staff_advance" to "Staff Advance"),
            staff = data?.staffList.orEmpty().map { it.id to it.name },
            onDismiss = { dialog = null }
        ) { kind, staffId, title, amount, notes ->
            submitWrite(scope, context, {
                // Production users get no kind chips, so their kind is empty, and "production" is
                // always sent for them. Category is "wages" for a staff advance and "misc"
                // otherwise. The entry is dated to the last day of the shown range.
                it.addExpense(AddExpenseRequest(staffId = staffId, expenseType = if (isProdUser) "production" else kind, title = title,
                    category = if (kind == "staff_advance") "wages" else "misc", amount = amount, notes = notes, expenseDate = range.second))
            }) { dialog = null; reload() }
        }
        "credit" -> EntryDialog("Add Credit", listOf("cash" to "Cash", "account" to "Account"), emptyList(), { dialog = null }) { kind, _, title, amount, notes ->
            submitWrite(scope, context, {
                // A credit sends the chosen kind, "cash" or "account", and is dated to the last
                // day of the range.
                it.addCredit(AddCreditRequest(creditType = kind, title = title, amount = amount, notes = notes, creditDate = range.second))
            }) { dialog = null; reload() }
        }
        "opening" -> {
            // This state lives in the "opening" branch, so the typed amount is dropped when the
            // dialog closes and starts empty the next time it opens.
            var amount by remember { mutableStateOf("") }
            // The opening balance is dated to the first day of the range. Only text that does not
            // parse is refused here, so zero and negative values are sent, unlike in EntryDialog.
            AlertDialog(
                onDismissRequest = { dialog = null },
                title = { Text("Opening Balance · ${range.first}") },
                text = { AmountField(amount) { amount = it } },
                confirmButton = {
                    Button(onClick = {
                        val value = amount.toDoubleOrNull()
                        if (value == null) Toast.makeText(context, "Enter an amount", Toast.LENGTH_SHORT).show()
                        else submitWrite(scope, context, { it.setOpeningBalance(SetOpeningBalanceRequest(openingBalance = value, balanceDate = range.first)) }) { dialog = null; reload() }
                    }) { Text("Save") }
                },
                dismissButton = { TextButton(onClick = { dialog = null }) { Text("Cancel") } }
            )
        }
    }
}

@Composable
private fun SectionTitle(text: String) = Text(text, color = TextPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.padding(top = 6.dp))

@Composable
private fun AmountField(value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value, onChange, Modifier.fillMaxWidth(), label = { Text("Amount") }, singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
)

/**
 * The add-expense / add-credit form: a kind (store or staff advance, cash or account), a staff member for an
 * advance, then title, amount and notes. An empty title or amount is refused before any call.
 */
@Composable
private fun EntryDialog(
    title: String, kinds: List<Pair<String, String>>, staff: List<Pair<Int, String>>, onDismiss: () -> Unit,
    onSave: (kind: String, staffId: Int?, title: String, amount: Double, notes: String) -> Unit
) {
    val context = LocalContext.current
    // kind starts on the first offered kind, or empty when none are given, as in the production
    // dialog. An empty kind also keeps the staff picker hidden.
    var kind by remember { mutableStateOf(kinds.firstOrNull()?.first.orEmpty()) }
    // The chosen staff member survives switching kinds and back again, but it is sent only for a
    // staff advance.
    var staffId by remember { mutableStateOf<Int?>(null) }
    var name by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each tap sets kind, so the chips act as a single choice and exactly one of
                    // them stays selected.
                    kinds.forEach { (k, label) -> FilterChip(selected = kind == k, onClick = { kind = k }, label = { Text(label) }) }
                }
                // The staff row appears only for an advance. With an empty staff list it shows
                // nothing, and the check below then blocks saving.
                if (kind == "staff_advance") Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    staff.forEach { (id, n) -> FilterChip(selected = staffId == id, onClick = { staffId = id }, label = { Text(n) }) }
                }
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true)
                AmountField(amount) { amount = it }
                OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = { Text("Notes") })
            }
        },
        confirmButton = {
            Button(onClick = {
                val value = amount.toDoubleOrNull()
                when {
                    // The checks run in order. A blank title, or an amount of "0", "-5" or "abc",
                    // is refused first, then an advance without a staff member. Only then does
                    // onSave get the trimmed title and notes, and the dialog stays open until the
                    // caller's success callback closes it.
                    name.isBlank() || value == null || value <= 0 -> Toast.makeText(context, "Enter a title and an amount", Toast.LENGTH_SHORT).show()
                    kind == "staff_advance" && staffId == null -> Toast.makeText(context, "Select a staff member", Toast.LENGTH_SHORT).show()
                    else -> onSave(kind, staffId.takeIf { kind == "staff_advance" }, name.trim(), value, notes.trim())
                }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
