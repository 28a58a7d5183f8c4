package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.BakingMatrixItem
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.data.model.TaggedShopHeader

// Card body of the horizontally scrolling baking matrix: header row with one column per shop,
// the lazy item rows and, when present, the cancelled-orders card.
@Composable
fun ColumnScope.MatrixCardBody(
    itemsList: List<BakingMatrixItem>,
    shopsList: List<TaggedShopHeader>,
    matrixResponse: MutableState<BakingMatrixResponse?>
) {
    val hScroll = rememberScrollState()
    // The header row and the item rows share this one horizontal scroll, so the shop columns move
    // together. With fixed widths, three shops give a header of 36 + 160 + 3 × 115 + 100 + 16
    // padding = 657 dp.
    Column(
        modifier = Modifier.fillMaxSize().horizontalScroll(hScroll),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier
                .background(Color(0xFF1E293B))
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("#", modifier = Modifier.width(36.dp), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, color = Color.White, textAlign = TextAlign.Center)
            Text("ITEM NAME", modifier = Modifier.width(160.dp), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
            // One fixed 115 dp column per shop, in shopsList order.
            shopsList.forEachIndexed { sIdx, header ->
                Column(
                    modifier = Modifier.width(115.dp).padding(horizontal = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // At most two lines, so long shop names cannot make the header row taller.
                    Text(
                        text = header.name.uppercase(), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                        color = Color.White, textAlign = TextAlign.Center, maxLines = 2, lineHeight = 13.sp
                    )
                    Spacer(Modifier.height(3.dp))
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = Color(0xFF334155),
                        border = BorderStroke(1.dp, Color(0xFF475569))
                    ) {
                        // The cell gets the shop's position in shopsList, not its header.
                        ShopCellContent(sIdx)
                    }
                }
            }
            Text("TOTAL", modifier = Modifier.width(100.dp), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFFFDE68A), textAlign = TextAlign.Center)
        }
        HorizontalDivider(color = Color(0xFF334155))
        // weight with fill = false lets the list shrink to its rows when they are few, yet caps it
        // at the height left over, so the cancelled-orders card below still gets room.
        LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
            matrixLazyRows(itemsList, shopsList, this)
        }
        // A null response or null cancelledOrders counts as no cancellations, and the card is
        // skipped.
        val cancelledList = currentMatrixResponse(matrixResponse)?.cancelledOrders ?: emptyList()
        if (cancelledList.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Card(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF5F5)),
                border = BorderStroke(1.dp, Color(0xFFFECACA))
            ) {
                CancelledOrdersContent(cancelledList)
            }
        }
    }
}
