/*
 * Renders one deleted bill as the body of a card inside a caller's column, showing its number,
 * shop, total, date and payment method, plus customer, reason and deletion lines only when those
 * fields have text. The Purge and Restore buttons do not act on the bill themselves: each one
 * writes this bill into a MutableState that the caller owns, and the caller reacts to that value.
 * The card only ever sets those states and never clears them, so resetting them is up to the
 * caller.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.DeletedBill
import com.galrira.bakerymaster.ui.theme.DangerRed
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.neutralSurface
import com.galrira.bakerymaster.ui.theme.textHint
import java.text.DecimalFormat

/**
 * Holds the bill together with its formatter and the two shared selection states, so the card can
 * be drawn by calling the instance like a function through invoke.
 */
internal class BillCardContent(
    private val bill: DeletedBill,
    private val format: DecimalFormat,
    private val billToPurge: MutableState<DeletedBill?>,
    private val billToRestore: MutableState<DeletedBill?>
) {
    /**
     * Lays out three bands from top to bottom: a header with the bill's identity and total, a
     * detail block set off by a divider, and a right-aligned row of actions.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            // SpaceBetween pushes the number and shop column to the left edge and the total to the
            // right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = "Bill #${bill.billNumber}",
                        color = DangerRed,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        text = bill.shopName,
                        color = TextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The grand total goes through the supplied DecimalFormat, so its digits and
                // grouping follow that formatter's pattern, and the rupee sign is added as a
                // literal prefix.
                Text(
                    text = "₹${format.format(bill.grandTotal)}",
                    color = Color(0xFF1E293B),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            HorizontalDivider(
                color = neutralSurface
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Date: ${bill.saleDate}",
                    color = TextMuted,
                    fontSize = 12.sp
                )
                // The payment method is upper-cased before display, so a stored "cash" shows as
                // "Pay: CASH".
                Text(
                    text = "Pay: ${bill.paymentMethod.uppercase()}",
                    color = Color(0xFF475569),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // This line appears only when the name is neither null nor blank, and the phone is
            // added in parentheses only when it also has text, so a name "A" with phone "123"
            // shows "Customer: A (123)".
            if (!bill.customerName.isNullOrBlank()) {
                Text(
                    text = "Customer: ${bill.customerName} ${if (!bill.customerPhone.isNullOrBlank()) "(${bill.customerPhone})" else ""}",
                    color = Color(0xFF475569),
                    fontSize = 12.sp
                )
            }
            // The spacer sits inside the check, so no extra gap is left when there is no reason.
            if (!bill.deleteReason.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Reason: ${bill.deleteReason}",
                    color = Color(0xFFB45309),
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic
                )
            }
            // This follows the same pattern: the deletion time decides whether the line shows, and
            // the "by" part is added only when deletedByName has text.
            if (!bill.deletedAt.isNullOrBlank()) {
                Text(
                    text = "Deleted: ${bill.deletedAt} ${if (!bill.deletedByName.isNullOrBlank()) "by ${bill.deletedByName}" else ""}",
                    color = textHint,
                    fontSize = 11.sp
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Arrangement.End packs both buttons against the right edge, with Purge placed before
            // Restore.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selecting the bill opens the purge confirmation
                val onPurge = remember(bill) { { billToPurge.value = bill } }
                // Because remember is keyed on bill, the click lambda is kept across
                // recompositions and rebuilt only when a different bill is passed in.
                OutlinedButton(
                    onClick = onPurge,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = DangerRed
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    PurgeLabel()
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Selecting the bill opens the restore confirmation
                val onRestore = remember(bill) { { billToRestore.value = bill } }
                // Restore is a filled green button, while Purge is an outlined red one, so the two
                // actions carry different visual weight.
                Button(
                    onClick = onRestore,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF10B981)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    RestoreLabel()
                }
            }
        }
    }
}

/**
 * The button labels are small composables with fixed text and styling, and both are shared in form
 * by the two actions.
 */
@Composable
private fun PurgeLabel() = Text("Purge", fontSize = 12.sp, fontWeight = FontWeight.Bold)

@Composable
private fun RestoreLabel() = Text("Restore", fontSize = 12.sp, fontWeight = FontWeight.Bold)
