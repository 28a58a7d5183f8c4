package com.galrira.bakerymaster.ui.screens.admin

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.ui.common.KitchenSlipPrinter
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

// Body of the print-option dialog: one card per printing format.
@Composable
private fun printOptionsContent(
    context: Context,
    list: List<Pair<Int, Map<Int, ShopBatchResponse>>>,
    kName: String,
    shopsList: List<ShopResponse>,
    showPrintOptionDialog: MutableState<Boolean>,
    selectedDateStr: MutableState<String>
) {
    // Choice cards stack in a column with 10 dp between them. A new print format is another Card
    // here that also resets showPrintOptionDialog.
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
                    // Any choice closes the dialog. The date is read from selectedDateStr at click
                    // time, so the sheet uses the date selected when the card is tapped.
                    showPrintOptionDialog.value = false
                    // Gets no shop list, only the batches and kitchen name. This format shows
                    // totals only, with no split per branch.
                    KitchenSlipPrinter.printConsolidatedMasterSheet(
                        context,
                        selectedDateStr.value,
                        list,
                        kName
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
                    // Unlike the production sheet, this also gets shopsList, which the per-branch
                    // breakdown needs.
                    KitchenSlipPrinter.printOverallBakingMatrix(
                        context,
                        selectedDateStr.value,
                        list,
                        shopsList,
                        kName
                    )
                },
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFECFDF5)),
            border = BorderStroke(1.5.dp, Color(0xFF059669))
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
    // Cancel only hides the dialog. Nothing is printed and no other state changes.
    TextButton(onClick = { showPrintOptionDialog.value = false }) {
        Text("CANCEL", color = Color.Gray)
    }
}

/**
 * The top bar holds no state of its own. It passes the screen's MutableState holders through, so
 * the title and actions read and write the same values as the rest of the screen.
 */
@Composable
private fun consolidatedBakingMatrixTopBar(
    matrixResponse: MutableState<ConsolidatedMatrixResponse?>,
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
            matrixTitle(matrixResponse)
        },
        navigationIcon = {
            backNavigationIcon(onNavigateBack)
        },
        actions = {
            topBarActions(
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
