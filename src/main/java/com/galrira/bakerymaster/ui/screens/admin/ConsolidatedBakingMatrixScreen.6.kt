package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.dangerText
import com.galrira.bakerymaster.ui.theme.textPrimary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@Composable
private fun ErrorMessageText(errorMessage: MutableState<String>) {
    val s = errorMessageValue(errorMessage)
    Text(
        text = s!!,
        modifier = Modifier.padding(10.dp),
        color = dangerText,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun DateChipsRow(
    dateFormat: SimpleDateFormat,
    selectedDateFilter: MutableState<Int>,
    selectedDateStr: MutableState<String>,
    customDate: MutableState<String>
) {
    // The list order fixes the indexes: 0 Today, 1 Yesterday, 2 Custom Date, and these must match
    // the branches in DateChip.
    val labels = listOf("\uD83D\uDCC5 Today", "\u23EE\uFE0F Yesterday", "\uD83D\uDDD3\uFE0F Custom Date")
    LazyRow {
        labels.forEachIndexed { index, label ->
            item {
                DateChip(index, label, dateFormat, selectedDateFilter, selectedDateStr, customDate)
            }
        }
    }
}

@Composable
private fun DateChip(
    index: Int,
    label: String,
    dateFormat: SimpleDateFormat,
    selectedDateFilter: MutableState<Int>,
    selectedDateStr: MutableState<String>,
    customDate: MutableState<String>
) {
    val selected = selectedDateFilterValue(selectedDateFilter) == index
    // The handler is remembered only against index and dateFormat, but every state value is read
    // when the chip is clicked, so Custom Date copies whatever customDate holds at that moment.
    val onClick: () -> Unit = remember<() -> kotlin.Unit>(
        index, dateFormat) {
            {
                setSelectedDateFilterValue(selectedDateFilter, index)
                when (index) {
                    // Today and Yesterday are worked out from the device clock at click time, so a
                    // chip tapped after midnight gives the new day.
                    0 -> setSelectedDateStrValue(selectedDateStr, dateFormat.format(Date()))
                    1 -> {
                        val cal = Calendar.getInstance()
                        // Subtracting from DAY_OF_YEAR rolls over the year, so 1 January gives 31
                        // December of the year before.
                        cal.add(Calendar.DAY_OF_YEAR, -1)
                        setSelectedDateStrValue(selectedDateStr, dateFormat.format(cal.getTime()))
                    }
                    // This copies the custom text as it is, while applyCustomDate trims it first.
                    2 -> setSelectedDateStrValue(selectedDateStr, customDateValue(customDate))
                    else -> Unit
                }
            }
        }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(text = label, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = brandBlueDark,
            selectedLabelColor = Color.White
        )
    )
}

@Composable
private fun OrderedItemsLabel(activeCount: Int) {
    Text(
        text = "\uD83D\uDD25 Ordered Items ($activeCount)",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun AllProductsLabel(allCount: Int) {
    Text(
        text = "\uD83D\uDCCB All Products ($allCount)",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Typing changes only the draft text; selectedDateStr stays put until the date is applied or the
 * Custom Date chip is clicked.
 */
private fun onCustomDateChanged(customDate: MutableState<String>, it: String) {
    setCustomDateValue(customDate, it)
}

private fun applyCustomDate(customDate: MutableState<String>, selectedDateStr: MutableState<String>) {
    val s = customDateValue(customDate)
    // The cast fails on a null value, and trimming turns "  x " into "x".
    setSelectedDateStrValue(selectedDateStr, (s as kotlin.String).trim())
}

private fun selectOrderedView(selectedViewFilter: MutableState<String>) {
    setSelectedViewFilterValue(selectedViewFilter, "ordered")
}

private fun selectAllView(selectedViewFilter: MutableState<String>) {
    setSelectedViewFilterValue(selectedViewFilter, "all")
}

@Composable
private fun SummaryRow(
    totalOrders: Int,
    shopsList: List<*>,
    itemsList: List<*>,
    selectedDateStr: MutableState<String>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "\uD83D\uDCC5 " + selectedDateStrValue(selectedDateStr),
            color = textPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        // Outlets and Items are plain list sizes, so a repeated entry is counted twice.
        Text(
            text = "Orders: ${totalOrders} • Outlets: ${shopsList.size} • Items: ${itemsList.size}",
            color = brandBlueDark,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
