package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.CancelledOrderInfo

// Card body that lists the cancelled production orders,
// with each order's number, shop, reason and status.
@Composable
fun ColumnScope.CancelledOrdersContent(cancelledList: List<CancelledOrderInfo>) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The count comes from the same list as the rows, so it always matches the rows shown.
        Text(
            "❌ Cancelled Production Orders (${cancelledList.size})",
            color = Color(0xFFB91C1C), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold
        )
        Text(
            "Excluded from baking matrix totals",
            color = Color(0xFF991B1B), fontSize = 10.sp
        )
        Spacer(Modifier.height(8.dp))
        // An empty list draws no rows, only the header with "(0)" and the note.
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
                    // A null cancel reason is shown as "Cancelled by shop", so every row has a
                    // second line even without a stored reason.
                    Text(
                        info.cancelReason ?: "Cancelled by shop",
                        color = Color(0xFFB91C1C), fontSize = 10.sp
                    )
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFFFEE2E2),
                ) {
                    // Kotlin's uppercase() ignores the device locale, so the badge text is the
                    // same on every device.
                    Text(
                        info.status.uppercase(),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFFB91C1C), fontSize = 9.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
            // A divider follows every row, including the last, so the list always ends with a
            // line.
            HorizontalDivider(color = Color(0xFFFEE2E2))
        }
    }
}
