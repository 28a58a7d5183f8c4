/*
 * Shows the admin recycle bin of soft-deleted bills, fetched from the server, and lets the admin
 * restore a bill or purge it for good. The local loader sets three state holders (loading flag,
 * error text and bill list), and one if/else chain in the body shows exactly one of spinner,
 * error, empty notice or list. Setting billToRestore or billToPurge to a bill opens the matching
 * confirmation dialog. Its confirm button posts the action, closes the dialog on success and
 * reloads the list, while the shared isProcessingAction flag locks both dialogs during the
 * request.
 */
package com.galrira.bakerymaster.ui.screens.admin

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galrira.bakerymaster.data.model.DeletedBill
import com.galrira.bakerymaster.data.model.ManageDeletedBillRequest
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textSecondary
import java.text.DecimalFormat
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminDeletedBillsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one formatter lives across recompositions; in a locale with comma grouping,
    // 1234.5 becomes "1,234.50" and 0 becomes "0.00".
    val df = remember { DecimalFormat("#,##0.00") }

    // Starts true so the first frame shows the spinner before the launched load has run.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val deletedBills = remember { mutableStateOf<List<DeletedBill>>(emptyList()) }

    // Dialog states
    val billToPurge = remember { mutableStateOf<DeletedBill?>(null) }
    // These two holders, reset to null to close a dialog, decide which confirmation dialog is
    // drawn at the end of this function.
    val billToRestore = remember { mutableStateOf<DeletedBill?>(null) }
    // One flag serves both dialogs, so while any restore or purge request is in flight every
    // confirm, cancel and outside-tap dismiss is disabled.
    val isProcessingAction = remember { mutableStateOf(false) }

    // Each call launches a new coroutine in the composition's scope, so the work is cancelled if
    // the screen leaves composition; it is reused by the initial effect, the refresh icon, the
    // retry button and both dialogs after a successful action.
    fun loadDeletedBills() {
        scope.launch {
            isLoading.value = true
            // Clearing the old error first means a retry swaps the error view for the spinner
            // instead of keeping the stale message on screen.
            errorMessage.value = null
            try {
                // A fresh client is built from the current context on every load rather than held
                // in state.
                val api = RetrofitClient(context).getApiService()
                val resp = api.getDeletedBills("list")
                if (resp.isSuccessful) {
                    val body = resp.body()
                    if (body != null && body.success) {
                        // A successful reply with missing data or a missing list is treated as an
                        // empty bin, so the empty notice shows rather than an error.
                        deletedBills.value = body.data?.deletedBills ?: emptyList()
                    } else {
                        // A null body or a body whose success is false keeps whatever list was
                        // loaded before, but the error branch below takes precedence, so that list
                        // stays hidden.
                        errorMessage.value = body?.message ?: "Failed to load deleted bills."
                    }
                } else {
                    // For a non-2xx status the fixed fallback text is shown unless a body was
                    // parsed.
                    errorMessage.value = resp.body()?.message ?: "Failed to load deleted bills."
                }
            } catch (e: Exception) {
                // Any thrown exception, including a parsing failure, is reported as a connection
                // failure with its localized message appended.
                errorMessage.value = "Network connection failed: ${e.localizedMessage}"
            } finally {
                // Runs on every outcome, so the spinner never stays up after a success, a server
                // error or an exception.
                isLoading.value = false
            }
        }
    }

    // The Unit key makes this run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        loadDeletedBills()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Deleted Bills", fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // White tint keeps the icons readable on the dangerRed bar colour set
                        // below.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = { loadDeletedBills() }) {
                        // Refresh reruns the same loader, so it also clears any error and shows
                        // the spinner.
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = dangerRed,
                    titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(appBackground),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order sets priority: loading wins over error, error over empty, and empty
            // over the list; with an error set and three bills still held, the error view is
            // shown.
            if (isLoading.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = dangerRed)
                }
            } else if (errorMessage.value != null) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The elvis fallback only covers the value turning null between the check
                    // above and this read.
                    Text(text = errorMessage.value ?: "Error", color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(16.dp))
                    // Retry simply reruns the loader; no state is kept from the failed attempt.
                    Button(
                        onClick = { loadDeletedBills() },
                        colors = ButtonDefaults.buttonColors(containerColor = dangerRed)
                    ) {
                        Text("Retry")
                    }
                }
            } else if (deletedBills.value.isEmpty()) {
                // Reached only when loading finished without an error and the list is empty.
                Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "✨", fontSize = 48.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "Recycle Bin is Empty",
                        color = textSecondary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "No soft-deleted retail customer bills found.",
                        color = textMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else {
                // Spacing applies between every item, including between the header card and the
                // first bill.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // A single header item comes before the bills; with three bills it reads
                    // "Found 3 deleted bills.".
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2))
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Default.Info, null, tint = dangerRed)
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = "Found ${deletedBills.value.size} deleted bills. You can restore them back to active register or permanently purge.",
                                    color = Color(0xFF991B1B),
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }

                    // Keys come from bill ids and must be unique within the list; they let rows
                    // keep their identity when a reload removes a bill.
                    items(deletedBills.value, key = { it.id }) { bill ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White)
                        ) { BillCardContent(bill, df, billToPurge, billToRestore)(this) }
                    }
                }
            }
        }
    }

    // Restoration Dialog
    if (billToRestore.value != null) {
        // The null check on the enclosing if guarantees that the assertion holds for this
        // composition pass.
        val bill = billToRestore.value!!
        // Dismissing by tapping outside is ignored while a request runs, so the dialog cannot
        // close under an in-flight action.
        AlertDialog(
            onDismissRequest = { if (!isProcessingAction.value) billToRestore.value = null },
            title = {
                Text(
                    text = "Restore Bill #${bill.billNumber}?",
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Text("The bill returns to the sales register and its totals.")
            },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            // Set before the call so both buttons disable and the label switches
                            // to "Restoring..." at once.
                            isProcessingAction.value = true
                            try {
                                val api = RetrofitClient(context).getApiService()
                                // The request carries the action word and the bill id; the same
                                // endpoint serves purge with a different word.
                                val resp = api.manageDeletedBill(ManageDeletedBillRequest("restore", bill.id))
                                // Success needs both a 2xx status and a body whose success is
                                // true; a null body counts as failure.
                                if (resp.isSuccessful && resp.body()?.success == true) {
                                    billToRestore.value = null
                                    // The dialog closes first, then the list is fetched again so
                                    // the restored bill drops out of the recycle bin view.
                                    loadDeletedBills()
                                } else {
                                    // On failure the dialog stays open with the same bill, so the
                                    // admin can retry or cancel.
                                    android.widget.Toast.makeText(
                                        context,
                                        "Restore failed: ${resp.body()?.message ?: "Unknown server error"}",
                                        android.widget.Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: Exception) {
                                android.widget.Toast.makeText(
                                    context,
                                    "Error restoring bill: ${e.localizedMessage}",
                                    android.widget.Toast.LENGTH_LONG
                                ).show()
                            } finally {
                                // Cleared in every outcome so the buttons come back enabled after
                                // a failure or an exception.
                                isProcessingAction.value = false
                            }
                        }
                    },
                    enabled = !isProcessingAction.value,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) {
                    // The label follows the shared flag, so it also reads "Restoring..." while any
                    // action is running.
                    Text(if (isProcessingAction.value) "Restoring..." else "Restore Bill")
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { billToRestore.value = null },
                    enabled = !isProcessingAction.value
                ) {
                    Text("Cancel")
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White,
            titleContentColor = textPrimary,
            textContentColor = textPrimary
        )
    }

    // Permanent Purge Dialog
    if (billToPurge.value != null) {
        // The non-null check on the enclosing if makes this assertion hold here as well.
        val bill = billToPurge.value!!
        // Mirrors the restore dialog: same shared busy flag, same success test and same reload,
        // but it sends the purge action.
        AlertDialog(
            onDismissRequest = { if (!isProcessingAction.value) billToPurge.value = null },
            title = {
                Text(
                    text = "⚠️ Permanently Purge Bill #${bill.billNumber}?",
                    color = dangerRed,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Text("The bill is erased for good. This cannot be undone.")
            },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            // Uses the same flag as restore, so starting a purge also locks the
                            // restore dialog if both are open.
                            isProcessingAction.value = true
                            try {
                                val api = RetrofitClient(context).getApiService()
                                val resp = api.manageDeletedBill(ManageDeletedBillRequest("purge", bill.id))
                                // Only a 2xx status with success true closes the dialog and
                                // refreshes the list; anything else leaves the bill selected for
                                // another attempt.
                                if (resp.isSuccessful && resp.body()?.success == true) {
                                    billToPurge.value = null
                                    loadDeletedBills()
                                } else {
                                    // The server's message is shown when present, otherwise a
                                    // generic text.
                                    android.widget.Toast.makeText(
                                        context,
                                        "Purge failed: ${resp.body()?.message ?: "Unknown server error"}",
                                        android.widget.Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: Exception) {
                                android.widget.Toast.makeText(
                                    context,
                                    "Error erasing bill: ${e.localizedMessage}",
                                    android.widget.Toast.LENGTH_LONG
                                ).show()
                            } finally {
                                // Reset in finally so a thrown error cannot leave the dialog stuck
                                // in its busy state.
                                isProcessingAction.value = false
                            }
                        }
                    },
                    enabled = !isProcessingAction.value,
                    colors = ButtonDefaults.buttonColors(containerColor = dangerRed)
                ) {
                    // Shows "Erasing..." while the shared flag is set and "Permanently Delete"
                    // otherwise.
                    Text(if (isProcessingAction.value) "Erasing..." else "Permanently Delete")
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { billToPurge.value = null },
                    enabled = !isProcessingAction.value
                ) {
                    Text("Cancel")
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White,
            titleContentColor = textPrimary,
            textContentColor = textPrimary
        )
    }
}
