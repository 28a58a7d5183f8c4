/*
 * Draws one kitchen order as a card body. A header row on the left shows a status chip tinted by
 * the order's status, the order number and a plant chip, with optional branch and date lines
 * beneath; the order total sits on the right. An itemized list follows when the order has any
 * items. Every value comes straight from the KitchenOrder except the branch line, which depends on
 * the shared selectedShopId state. The chip text comes from ShopLedgerStatusChip and
 * ShopLedgerPlantChip, each placed inside a rounded Surface that supplies the colour.
 */
package com.galrira.bakerymaster.ui.screens.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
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
import com.galrira.bakerymaster.data.model.KitchenOrderItem
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.BrandBlueDark
import com.galrira.bakerymaster.ui.theme.SuccessBg
import com.galrira.bakerymaster.ui.theme.TextSecondary
import com.galrira.bakerymaster.ui.theme.WarningBg
import com.galrira.bakerymaster.ui.theme.neutralSurface

/**
 * Card body for one order, called with the card's ColumnScope. It reads
 * selectedShopId during composition, so changing that state recomposes the card.
 */
internal class ShopLedgerOrderContent(
    private val order: KitchenOrder,
    private val selectedShopId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // SpaceBetween pins the total to the right edge. The left column's weight(1f) takes
            // all remaining width, so long names wrap there instead of pushing the amount off the
            // card.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Row 1: Order Number, Status, and PLANT name
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // Lowercasing makes "Completed" and "COMPLETED" pick the same colour. Any
                        // status not listed, including an empty one, falls through to
                        // neutralSurface.
                        val orderStatus = order.status.lowercase()
                        val statusColor = when (orderStatus) {
                            "completed" -> SuccessBg
                            "dispatched" -> Color(0xFFDBEAFE)
                            "preparing" -> WarningBg
                            else -> neutralSurface
                        }
                        Surface(shape = RoundedCornerShape(4.dp), color = statusColor) {
                            // The chip gets the original status text, so the displayed casing is
                            // unchanged; only the colour lookup is case-insensitive.
                            ShopLedgerStatusChip(order.status)
                        }
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "#${order.orderNumber}",
                            color = TextPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )

                        // The elvis operator replaces only null: an empty or blank
                        // productionUnitName still renders as an empty chip.
                        val plantName = order.productionUnitName ?: "Kitchen Plant"
                        Spacer(modifier = Modifier.width(6.dp))
                        Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFFFFEDD5)) {
                            ShopLedgerPlantChip(plantName)
                        }
                    }

                    // Shop branch (only when no specific shop is selected) and order date
                    if (!order.shopName.isNullOrBlank()) {
                        val currentShopId = selectedShopId.value
                        // Both null and 0 mean no particular shop is chosen, so the branch is
                        // named. For example, with a selected shop id of 5 the line is hidden,
                        // because every order shown presumably belongs to that one shop.
                        if (currentShopId == 0 || currentShopId == null) {
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = "Branch: ${order.shopName}",
                                color = BrandBlueDark,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    // The date line has no spacer and does not depend on the shop selection; it
                    // appears whenever orderDate has visible text.
                    if (!order.orderDate.isNullOrBlank()) {
                        Text(
                            text = "Date: ${order.orderDate}",
                            color = TextMuted,
                            fontSize = 10.sp
                        )
                    }
                }
                // The total is always prefixed with a minus sign and formatted to two decimals
                // with the default locale, so 1234.5 shows as "- ₹1234.50" where the decimal mark
                // is a dot.
                Text(
                    text = "- ₹${String.format("%.2f", order.totalAmount)}",
                    color = Color(0xFFC2410C),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            
            // Show items breakdown
            if (order.items.isNotEmpty()) {
                // The spacers and divider sit inside the items check, so an order with no items
                // ends at the header with no empty separator.
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider(color = neutralSurface)
                Spacer(modifier = Modifier.height(6.dp))
                
                order.items.forEach { item: KitchenOrderItem ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // Only kg and ltr, matched case-insensitively, keep a fractional quantity
                        // such as "1.5 kg". Any other unit goes through toInt, which truncates
                        // toward zero, so 2.9 pcs shows as "2 pcs".
                        val qtyStr = if (item.unit.lowercase() in listOf("kg", "ltr")) {
                            "${item.quantity} ${item.unit}"
                        } else {
                            "${item.quantity.toInt()} ${item.unit}"
                        }
                        Text(
                            text = "• ${item.itemName} × $qtyStr",
                            color = TextSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // Each line total is formatted like the order total, to two decimals, but
                        // without the minus prefix.
                        Text(
                            text = "₹${String.format("%.2f", item.totalPrice)}",
                            color = TextSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
