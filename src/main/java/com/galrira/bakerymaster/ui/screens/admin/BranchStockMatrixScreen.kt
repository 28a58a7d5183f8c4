package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.StockMatrixResponse
import com.galrira.bakerymaster.data.model.StockMatrixRow
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.screens.shop.qtyText
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import kotlinx.coroutines.launch
import com.galrira.bakerymaster.ui.common.RefreshableScreen
import com.galrira.bakerymaster.ui.common.SummaryBox

private val cellWidth = 96.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BranchStockMatrixScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var matrix by remember { mutableStateOf<StockMatrixResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // One scroll state for the header and every row, so the shop columns move together.
    val columnsScroll = rememberScrollState()

    fun loadMatrix() {
        isLoading = true
        errorMsg = null
        scope.launch {
            try {
                val response = RetrofitClient(context).getApiService().getStockMatrix()
                if (response.isSuccessful && response.body()?.success == true) {
                    matrix = response.body()?.data
                } else {
                    errorMsg = response.body()?.message ?: "Failed to load (${response.code()})"
                }
            } catch (e: Exception) {
                errorMsg = "Network error: ${e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    LaunchedEffect(Unit) { loadMatrix() }

    RefreshableScreen("Branch Stock Matrix", matrix, isLoading, errorMsg, onBackClick, { loadMatrix() }) { data ->
            val rows = data.matrix.orEmpty()
            // Shop columns in the order of the first row's cells (every row has one cell per shop).
            val shopNames = rows.firstOrNull()?.shops.orEmpty().map { it.shopName }
            Row(Modifier.padding(16.dp, 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SummaryBox("Shops", data.shopsCount.toString(), textPrimary, Color.White, Modifier.weight(1f))
                SummaryBox("Items", data.itemsCount.toString(), textPrimary, Color.White, Modifier.weight(1f))
            }
            Row(Modifier.fillMaxWidth().background(brandCyanLight).padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text("Item", Modifier.weight(1f), color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Row(Modifier.weight(1.6f).horizontalScroll(columnsScroll)) {
                    shopNames.forEach {
                        Text(it, Modifier.width(cellWidth), color = textPrimary, fontSize = 12.sp,
                            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    }
                }
            }
            if (rows.isEmpty()) Text("No items", Modifier.padding(16.dp), color = textMuted)
            LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
                items(rows, key = { it.itemId }) { MatrixRow(it, columnsScroll) }
            }
    }
}

/** One item across the shops; merged so the row reads as name, unit, then each shop's cell in column order. */
@Composable
private fun MatrixRow(row: StockMatrixRow, columnsScroll: ScrollState) {
    Row(
        Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 8.dp)
            .semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(row.itemName, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(row.unit, color = textMuted, fontSize = 11.sp)
        }
        Row(Modifier.weight(1.6f).horizontalScroll(columnsScroll)) {
            row.shops.orEmpty().forEach { cell ->
                Column(
                    Modifier.width(cellWidth).padding(2.dp)
                        .background(if (cell.isLow) dangerBg else Color.Transparent, RoundedCornerShape(6.dp))
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(qtyText(cell.stock), color = if (cell.isLow) dangerRed else textPrimary, fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold)
                    if (cell.isLow) Text("LOW", color = dangerRed, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
