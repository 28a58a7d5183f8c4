package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.ui.common.SyncProgressDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Admin screen showing the consolidated baking matrix, with sync progress and print format dialogs.
@Composable
fun ConsolidatedBakingMatrixScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Built once per composition lifetime; the pattern gives a four-digit year and two-digit month
    // and day, which is the string form every date state below holds.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    val selectedDateFilter = remember { mutableStateOf(0) }
    // Both date states start as the day the screen was first composed and are not refreshed later,
    // so a screen left open past midnight keeps the earlier day.
    val customDate = remember { mutableStateOf(dateFormat.format(Date())) }
    val selectedDateStr = remember { mutableStateOf(dateFormat.format(Date())) }
    val selectedViewFilter = remember { mutableStateOf("all") }
    val matrixResponse = remember { mutableStateOf<BakingMatrixResponse?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSyncing = remember { mutableStateOf(false) }
    val isSyncCompleted = remember { mutableStateOf(false) }
    val showPrintOptionDialog = remember { mutableStateOf(false) }

    // Reading the values during composition makes them the effect keys, so changing the date or
    // view cancels the running load and starts a new one.
    val selectedDate = selectedDateStrOf(selectedDateStr)
    val selectedView = selectedViewFilterOf(selectedViewFilter)

    // Reload the matrix whenever the selected date or view filter changes
    LaunchedEffect(selectedDate, selectedView) {
        loadMatrix(scope, isSyncing, isSyncCompleted, isLoading, errorMessage, context, selectedDateStr, selectedViewFilter, matrixResponse)
    }

    SyncProgressDialog(
        isSyncing = isSyncingOf(isSyncing),
        isSyncCompleted = isSyncCompletedOf(isSyncCompleted),
        title = "Syncing Merged Data Sheet..."
    ) {
        onSyncDialogDismissed(isSyncing, isSyncCompleted)
    }

    if (showPrintOptionDialogOf(showPrintOptionDialog)) {
        // Captured when the dialog composes; with no response loaded, printing still runs on empty
        // lists and the fallback kitchen name.
        val matrix = matrixResponseOf(matrixResponse)?.matrix ?: emptyList()
        val shops = matrixResponseOf(matrixResponse)?.shops ?: emptyList()
        val kitchenName = matrixResponseOf(matrixResponse)?.kitchenName ?: "Master Production Kitchen"
        // The confirm slot is empty because each format button in the body acts as its own
        // confirm.
        AlertDialog(
            onDismissRequest = { hidePrintOptionDialog(showPrintOptionDialog) },
            confirmButton = {},
            dismissButton = {
                Button(
                    onClick = { hidePrintOptionDialog(showPrintOptionDialog) }
                ) {
                    Text("Cancel")
                }
            },
            title = {
                Text(text = "Select Print Format")
            },
            text = {
                Column {
                    Text("Which poster poster layout would you like to print on physical paper?")
                    // The dialog is closed first. The PDF is then built inside the click handler,
                    // and the one returned path is used for both sharing and printing. The date is
                    // read at click time, not when the dialog was composed.
                    Button(
                        onClick = {
                            hidePrintOptionDialog(showPrintOptionDialog)
                            val pdfPath = PosterPdfExportUtil.generateConsolidatedMatrixTableView(
                                context,
                                ::cleanPluralSuffix,
                                matrix,
                                shops,
                                selectedDateStrOf(selectedDateStr),
                                kitchenName
                            )
                            PosterPdfExportUtil.sharePublicPdf(context, pdfPath, "Share Baking Poster PDF")
                            PosterPdfExportUtil.printPdf(context, pdfPath, "Master_Baking_Memo_Table")
                        }
                    ) {
                        Text("Table Poster (Landscape)")
                    }
                    Button(
                        onClick = {
                            hidePrintOptionDialog(showPrintOptionDialog)
                            val pdfPath = PosterPdfExportUtil.generateConsolidatedMatrixCardView(
                                context,
                                ::cleanPluralSuffix,
                                matrix,
                                shops,
                                selectedDateStrOf(selectedDateStr),
                                kitchenName
                            )
                            PosterPdfExportUtil.sharePublicPdf(context, pdfPath, "Share Baking Memos PDF")
                            PosterPdfExportUtil.printPdf(context, pdfPath, "Master_Baking_Memo_Cards")
                        }
                    ) {
                        Text("Card Slips (Portrait)")
                    }
                }
            }
        )
    }

    // State holders are passed rather than their values, so the top bar and body can write to
    // them.
    Scaffold(
        topBar = {
            screenTopBar(
                matrixResponse,
                onNavigateBack,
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
            scaffoldBody(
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
