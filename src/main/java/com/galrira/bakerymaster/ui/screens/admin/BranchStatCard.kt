/*
 * Renders one branch's daily summary as a row. The left column shows the branch name, an optional
 * phone line and today's bill count. The right column is end-aligned and shows today's sales in
 * rupees above a status badge. Every value comes from the passed BranchStat, and the composable
 * keeps no state of its own.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.data.model.BranchStat
import com.galrira.bakerymaster.ui.theme.BrandBlueDark
import com.galrira.bakerymaster.ui.theme.SuccessBg
import com.galrira.bakerymaster.ui.theme.SuccessGreen
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.TextSecondary

/**
 * A summary card for a single branch shown on the Admin Dashboard.
 */
@Composable
internal fun BranchStatCard(branch: BranchStat) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column whatever width the right column leaves free, so a long name
        // wraps instead of pushing the sales figure out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = branch.name,
                color = TextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // isNullOrBlank hides the line when the phone is null, empty or only whitespace, so
            // the icon never shows without a number.
            if (!branch.phone.isNullOrBlank()) {
                Text(
                    text = "📞 ${branch.phone}",
                    color = TextMuted,
                    fontSize = 12.sp
                )
            }
            Text(
                text = "Today: ${branch.todayBills} bills processed",
                color = TextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // "%.2f" always prints two decimals with no grouping, so 1234.5 shows as ₹1234.50.
            // String.format follows the default locale, so the decimal separator may be a comma.
            Text(
                text = "₹${"%.2f".format(branch.todaySales)}",
                color = BrandBlueDark,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Surface(
                color = SuccessBg,
                shape = RoundedCornerShape(6.dp)
            ) {
                // The badge text is fixed rather than read from branch, so every card shows the
                // same label.
                Text(
                    text = "Operational",
                    color = SuccessGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
    }
}
