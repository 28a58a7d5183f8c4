/*
 * Renders one shop-ledger expense as a Compose row: badges, title and optional notes on the left,
 * and the amount with an action button on the right. The class keeps the expense together with
 * MutableState holders for the selected shop, loading flag, error message, date filter, custom
 * dates and ledger data. The layout never reads those holders; it passes them to
 * ExpenseActionClick, whose handler runs when the button is tapped and can change ledger state
 * that the rest of the screen observes. Call the instance inside a column as a composable
 * function.
 */
package com.galrira.bakerymaster.ui.screens.shop

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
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
import com.galrira.bakerymaster.data.model.ShopExpense
import com.galrira.bakerymaster.data.model.ShopLedgerResponse
import com.galrira.bakerymaster.ui.theme.DangerBg
import com.galrira.bakerymaster.ui.theme.DangerRed
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.BrandAmberLight
import com.galrira.bakerymaster.ui.theme.BrandCyanLight
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor value except expense and isProd is used only to build the click handler, so
 * callers must pass the same state holders the surrounding screen reads.
 */
internal class ShopLedgerExpenseContent(
    private val expense: ShopExpense,
    private val isProd: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val dateFormat: SimpleDateFormat,
    private val isAdmin: Boolean,
    private val selectedShopId: MutableState<Int?>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val todayStr: String,
    private val selectedDateFilter: MutableState<Int>,
    private val customStartDate: MutableState<String>,
    private val customEndDate: MutableState<String>,
    private val ledgerData: MutableState<ShopLedgerResponse?>
) {
    /**
     * The operator invoke lets the instance be called like a composable. SpaceBetween places the
     * text column at the start and the amount column at the end of the row.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column whatever width remains after the amount column is
            // measured, so a long title wraps instead of pushing the amount off the row.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.weight(1f)
            ) {
                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge colour follows isProd: BrandAmberLight when true, DangerBg when
                    // false. ProdBadgeContent gets the same flag, so its content stays consistent
                    // with the background.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = if (isProd) BrandAmberLight else DangerBg
                    ) { ProdBadgeContent(isProd = isProd) }
                    // The spacer sits inside the check, so a missing or whitespace-only shop name
                    // leaves neither a badge nor a 6 dp gap.
                    if (!expense.shopName.isNullOrBlank()) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = BrandCyanLight
                        ) { ShopNameBadgeContent(expense = expense) }
                    }
                    // The staff badge follows the same rule as the shop badge and draws a thin
                    // border on a light fill.
                    if (!expense.staffName.isNullOrBlank()) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFFEFF6FF),
                            border = androidx.compose.foundation.BorderStroke(0.5.dp, Color(0xFFBFDBFE))
                        ) { StaffNameBadgeContent(expense = expense) }
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = expense.title,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = TextPrimary
                )
                // The isNullOrBlank check lets the compiler treat notes as non-null inside the
                // block, so Text takes it directly. Empty or whitespace-only notes add no line.
                if (!expense.notes.isNullOrBlank()) {
                    Text(
                        text = expense.notes,
                        fontSize = 11.sp,
                        color = TextMuted
                    )
                }
            }

            // Expense amount
            androidx.compose.foundation.layout.Column(
                horizontalAlignment = Alignment.End
            ) {
                // "%.2f" always prints two decimals, so an amount of 1234.5 shows as "- ₹1234.50".
                // String.format uses the default locale, so the decimal separator can differ by
                // device.
                Text(
                    text = "- ₹${"%.2f".format(expense.amount)}",
                    fontSize = 15.sp,
                    color = DangerRed,
                    fontWeight = FontWeight.ExtraBold
                )

                // Action for this expense; the click handler updates the ledger state
                val onDeleteExpense = androidx.compose.runtime.remember(scope, context, dateFormat, isAdmin, expense) {
                    // The handler is remembered with scope, context, dateFormat, isAdmin and
                    // expense as keys, so it is rebuilt only when one of these changes. The state
                    // holders are passed as references, so new values written into them are
                    // visible to the handler without a rebuild.
                    ExpenseActionClick(
                        expense = expense,
                        scope = scope,
                        context = context,
                        selectedShopId = selectedShopId,
                        isLoading = isLoading,
                        errorMsg = errorMsg,
                        todayStr = todayStr,
                        dateFormat = dateFormat,
                        selectedDateFilter = selectedDateFilter,
                        customStartDate = customStartDate,
                        customEndDate = customEndDate,
                        isAdmin = isAdmin,
                        ledgerData = ledgerData
                    )
                }
                // The 24 dp size makes the button smaller than its default size, which keeps the
                // amount column compact.
                IconButton(
                    onClick = onDeleteExpense,
                    modifier = Modifier.size(24.dp)
                ) {
                    ExpenseActionIconContent()
                }
            }
        }
    }

}
