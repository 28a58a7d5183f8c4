/*
 * Draws one production-history order card: a header row with the order number, shop and a status
 * badge tinted by status, then a row with the date, item count and three action buttons. The card
 * keeps no state of its own. Each button only assigns this order to one of three MutableState
 * holders passed in by the caller, so whatever reads those holders decides what invoice printing,
 * printing or detail viewing does. HistoryOrderCard extends ColumnScope, so it can only be called
 * inside a ColumnScope, while its own layout sits in a new Column.
 */
package com.galrira.bakerymaster.ui.screens.kitchen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.data.model.KitchenOrder
import com.galrira.bakerymaster.ui.theme.BrandAmber
import com.galrira.bakerymaster.ui.theme.BrandBlueDark
import com.galrira.bakerymaster.ui.theme.SuccessBg
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.WarningBg
import com.galrira.bakerymaster.ui.theme.BrandCyanLight

// Content of a single order card in the production history list.
@Composable
fun ColumnScope.HistoryOrderCard(
    order: KitchenOrder,
    orderToPrintInvoice: MutableState<KitchenOrder?>,
    orderToPrint: MutableState<KitchenOrder?>,
    viewingOrder: MutableState<KitchenOrder?>
) {
    // The 14.dp padding insets every row of the card's content equally on all sides.
    Column(Modifier.padding(14.dp)) {
        // SpaceBetween with fillMaxWidth pins the order text to the start edge and the status
        // badge to the end edge, and CenterVertically aligns the badge against the two-line text
        // block.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("Order #${order.orderNumber}", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = TextPrimary)
                Text("🏪 ${order.shopName}", fontSize = 12.sp, color = BrandBlueDark, fontWeight = FontWeight.Bold)
            }
            // The status is lowercased before matching, so "Completed" and "COMPLETED" both pick
            // SuccessBg; "preparing" and any unmatched value, for example "cancelled", fall to
            // WarningBg.
            val statusBackgroundColor = when(order.status.lowercase()) {
                "completed" -> SuccessBg
                "dispatched" -> BrandCyanLight
                "preparing" -> WarningBg
                else -> WarningBg
            }
            // The badge background comes from the match above, and OrderStatusLabel draws the text
            // inside the rounded Surface.
            Surface(shape = RoundedCornerShape(6.dp), color = statusBackgroundColor) {
                OrderStatusLabel(order)
            }
        }

        Spacer(Modifier.height(6.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count is the size of order.items, so an order with two list entries reads "2
            // Items".
            Text(
                "📅 ${order.orderDate} • ${order.items.size} Items",
                fontSize = 11.sp, color = TextMuted
            )
            // The buttons sit 4.dp apart, with small contentPadding and 9.sp text so they fit
            // beside the date text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Clicking only stores this order in orderToPrintInvoice and nothing is printed
                // here. Unlike the other two buttons, its content and border colors are literal
                // values rather than theme constants.
                OutlinedButton(
                    onClick = { orderToPrintInvoice.value = order },
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF15803D)),
                    border = BorderStroke(1.dp, Color(0xFF86EFAC)),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    Text("📄 Invoice", fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
                // This follows the invoice button's pattern, but the order goes into orderToPrint,
                // so the caller can tell the two print actions apart by which state changed.
                OutlinedButton(
                    onClick = { orderToPrint.value = order },
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = BrandBlueDark),
                    border = BorderStroke(1.dp, BrandBlueDark),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    Text("🖨 Print", fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
                // Assigns the order to viewingOrder. Nothing in this card sets it back to null, so
                // whoever reads it must reset it.
                OutlinedButton(
                    onClick = { viewingOrder.value = order },
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = BrandAmber),
                    border = BorderStroke(1.dp, BrandAmber),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    Text("View Details", fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
