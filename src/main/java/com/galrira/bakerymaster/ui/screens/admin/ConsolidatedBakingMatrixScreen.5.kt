package com.galrira.bakerymaster.ui.screens.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.ui.theme.BrandCyanLight
import com.galrira.bakerymaster.ui.theme.BrandEmerald
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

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
        // These fallbacks apply only while the response or that field is null; an empty string
        // from the response is kept.
        val kitchenName = res?.kitchenName ?: "Master Production Kitchen"
        val rawType = res?.kitchenType ?: "Bakery"
        // An empty kitchenType is passed through as is, because substring(0, 1) would throw on an
        // empty string. Otherwise only the first character is uppercased, with Locale.ROOT so the
        // device locale cannot change the result: "bakery" becomes "Bakery", "BAKERY" stays
        // unchanged.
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
    IconButton(onClick = onNavigateBack) {
        Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}

/**
 * Declared on RowScope so these buttons lay out inside the caller's top bar actions row.
 */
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
    // A null response or null matrix counts as empty, so the share button only appears when there
    // are rows to print.
    if ((matrixResponse.value?.matrix ?: emptyList()).isNotEmpty()) {
        IconButton(onClick = { showPrintOptionDialog.value = true }) {
            Icon(Icons.Default.Share, contentDescription = "Print & Share Options", tint = BrandEmerald)
        }
    }
    IconButton(
        onClick = {
            loadMatrix(scope, isSyncing, isSyncCompleted, isLoading, errorMessage, context, selectedDateStr, selectedViewFilter, matrixResponse, true)
        }
    ) {
        Icon(Icons.Default.Refresh, contentDescription = "Sync Matrix", tint = Color.White)
    }
}
