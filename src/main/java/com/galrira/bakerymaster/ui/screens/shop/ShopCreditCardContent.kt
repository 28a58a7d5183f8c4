/*
 * Renders one shop credit entry as a card row, with a left column holding a cash or non-cash
 * badge, an optional shop name, the title and notes, and a right column holding the formatted
 * amount and an icon button. The class keeps the credit, flags and the screen's shared
 * MutableState holders it receives at construction. Content reads only the credit and isCash for
 * display, and passes everything else unchanged to ShopCreditAction when the button is tapped.
 */
package com.galrira.bakerymaster.ui.screens.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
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
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.BrandBlueDark
import com.galrira.bakerymaster.ui.theme.SuccessGreen

/**
 * Content never reads the MutableState fields, scope, context or dateFormat itself; they exist
 * only to be forwarded to ShopCreditAction on click.
 */
class ShopCreditCardContent(
    private val credit: com.galrira.bakerymaster.data.model.ShopCredit,
    private val isCash: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val dateFormat: java.text.SimpleDateFormat,
    private val isAdmin: Boolean,
    private val selectedShopId: MutableState<Int?>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val todayStr: String,
    private val selectedDateFilter: MutableState<Int>,
    private val customStartDate: MutableState<String>,
    private val customEndDate: MutableState<String>,
    private val ledgerData: MutableState<com.galrira.bakerymaster.data.model.ShopLedgerResponse?>
) {
    /**
     * Declared as a ColumnScope extension, so callers must invoke it from inside a Column's
     * content lambda.
     */
    @Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
            // SpaceBetween pushes the text column to the start and the amount column to the end,
            // and CenterVertically lines them up when their heights differ.
            androidx.compose.foundation.layout.Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives this column all the width left after the amount column is
                // measured, so long titles or notes wrap instead of crowding out the amount.
                androidx.compose.foundation.layout.Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // Payment-type badge, tinted by cash vs. non-cash
                        Surface(shape = RoundedCornerShape(4.dp), color = Color(if (isCash) 0xFFDCFCE7 else 0xFFEFF6FF)) { ShopCreditBadge(isCash) }
                        // Null, empty and whitespace-only names are all skipped, and the spacer is
                        // added only alongside the name, so no stray gap is left beside the badge.
                        if (!credit.shopName.isNullOrBlank()) { androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp)); Text("🏬 ${credit.shopName}", color = BrandBlueDark, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                    }
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp))
                    Text(credit.title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (!credit.notes.isNullOrBlank()) Text(credit.notes, color = TextMuted, fontSize = 11.sp)
                }
                androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    // Always shows two decimals, so an amount of 250.5 renders as "+ ₹250.50".
                    Text("+ ₹${"%.2f".format(credit.amount)}", color = SuccessGreen, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                    // Each tap calls ShopCreditAction with this card's credit and the same state
                    // holders the card was built with, in that function's parameter order.
                    IconButton(
                        onClick = { ShopCreditAction(credit, scope, context, selectedShopId, isLoading, errorMsg, todayStr, dateFormat, selectedDateFilter, customStartDate, customEndDate, isAdmin, ledgerData) },
                        modifier = Modifier.size(24.dp)
                    ) { ShopCreditIcon() }
                }
            }
    }
}
