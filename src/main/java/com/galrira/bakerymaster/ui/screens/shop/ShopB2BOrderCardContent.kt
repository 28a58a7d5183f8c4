/*
 * Draws one order-list row as a Compose extension on ColumnScope, showing a sort-order badge, the
 * item's name and stock line, and a quantity stepper. It never holds the quantity itself: the
 * minus and plus buttons and the text field each write a new value into the shared orderQuantities
 * map under item.id, and the caller passes the stored value back in as currentQty. The field keeps
 * its own text state, rebuilt whenever currentQty changes. Focusing the field launches a scroll
 * request on the caller's scope through the given BringIntoViewRequester.
 */
package com.galrira.bakerymaster.ui.screens.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.data.model.BakeryItem
import com.galrira.bakerymaster.ui.theme.BorderMedium
import com.galrira.bakerymaster.ui.theme.BrandBlue
import com.galrira.bakerymaster.ui.theme.BrandBlueDark
import com.galrira.bakerymaster.ui.theme.DangerText
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import com.galrira.bakerymaster.ui.theme.neutralSurface

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card body for one item of the B2B order list: sort-order badge, name and counter stock,
// and a quantity stepper (−/+ plus direct text input).
@Composable
internal fun ColumnScope.ShopB2BOrderCardContent(
    item: BakeryItem,
    currentQty: Double,
    scope: CoroutineScope,
    bringIntoViewRequester: BringIntoViewRequester,
    orderQuantities: SnapshotStateMap<Int, Double>
) {
    // SpaceBetween with the weighted name column in the middle keeps the badge at the start and
    // the stepper at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Item info
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = if ((item.sortOrder ?: 0) > 0) Color(0xFFEFF6FF) else neutralSurface,
            border = BorderStroke(1.dp, if ((item.sortOrder ?: 0) > 0) Color(0xFFBFDBFE) else BorderMedium)
        ) {
            // `?: 0` treats a null sortOrder like zero, so only a positive sortOrder shows "#n" in
            // blue; null, zero or negative shows a dash in grey.
            Text(
                text = if ((item.sortOrder ?: 0) > 0) "#${item.sortOrder}" else "—",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                color = if ((item.sortOrder ?: 0) > 0) Color(0xFF1E3A8A) else Color(0xFF6B7280),
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
        Spacer(modifier = Modifier.width(10.dp))
        // weight(1f) lets the name column take whatever width the badge and stepper leave over.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.name, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // toInt() truncates the stock, so 4.8 shows as 4. A stock of 5 or less turns the line
            // DangerText, and a null categoryName shows "General".
            Text(
                "${item.categoryName ?: "General"} • Counter: ${item.currentStock.toInt()} ${item.unit}",
                color = if (item.currentStock <= 5) DangerText else TextMuted,
                fontSize = 11.sp
            )
        }

        // Quantity controls
        val hasQty = currentQty > 0
        // A positive currentQty (hasQty) tints the stepper's background and border blue; zero
        // leaves it outlined only.
        Row(
            modifier = Modifier
                .background(
                    if (hasQty) Color(0xFFEFF6FF) else Color.Transparent,
                    RoundedCornerShape(8.dp)
                )
                .border(
                    1.dp,
                    if (hasQty) BrandBlue else BorderMedium,
                    RoundedCornerShape(8.dp)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Step size depends on the unit, matched case-insensitively: kg and ltr step 0.5, g
            // and ml step 50, and any other unit steps 1.
            val decrement = when (item.unit.lowercase()) {
                "kg" -> 0.5
                "g" -> 50.0
                "ltr" -> 0.5
                "ml" -> 50.0
                else -> 1.0
            }

            // The result is clamped at zero, so 0.3 kg minus 0.5 stores 0.0, not -0.2. The entry
            // stays in the map with value 0 rather than being removed.
            IconButton(
                onClick = {
                    val nextQty = (currentQty - decrement).coerceAtLeast(0.0)
                    orderQuantities[item.id] = nextQty
                },
                modifier = Modifier.size(36.dp)
            ) {
                Icon(Icons.Default.Remove, contentDescription = "Remove", tint = TextMuted, modifier = Modifier.size(16.dp))
            }

            // Text shown in the field; reset whenever the quantity changes from outside
            var textInput by remember(currentQty) {
                // A quantity of zero or less becomes an empty string, so the "0" placeholder shows
                // instead of text.
                mutableStateOf(
                    if (currentQty <= 0) ""
                    else if ((currentQty % 1.0) != 0.0) {
                        // US locale forces a dot separator, which the trims rely on. Two decimals
                        // are formatted first, then trailing zeros and the dot are dropped: 2.5
                        // gives "2.50" then "2.5".
                        String.format(Locale.US, "%.2f", currentQty).trimEnd('0').trimEnd('.')
                    } else {
                        // Whole values skip formatting, so 3.0 shows as "3".
                        currentQty.toInt().toString()
                    }
                )
            }

            // The field shows the raw input, but only digits and dots are parsed. Input that
            // doesn't parse, such as "" or "1.2.3", stores 0.0, so clearing the field sets the
            // quantity to zero.
            BasicTextField(
                value = textInput,
                onValueChange = { input ->
                    textInput = input
                    val filtered = input.filter { it.isDigit() || it == '.' }
                    val parsed = filtered.toDoubleOrNull() ?: 0.0
                    if (parsed >= 0) {
                        // Rounding to two decimals: 1.236 becomes 123.6 after scaling, rounds to
                        // 124, and is stored as 1.24.
                        val rounded = kotlin.math.round(parsed * 100.0) / 100.0
                        orderQuantities[item.id] = rounded
                    }
                },
                modifier = Modifier.onFocusChanged { focusState ->
                    if (focusState.isFocused) {
                        // bringIntoView is a suspend call, so it runs in a coroutine on the
                        // caller's scope, once each time the field gains focus.
                        scope.launch { bringIntoViewRequester.bringIntoView() }
                    }
                },
                textStyle = TextStyle(
                    color = if (hasQty) BrandBlueDark else TextMuted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.widthIn(min = 46.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Placeholder while the field is empty
                        if (textInput.isEmpty()) {
                            // The placeholder and innerTextField are both drawn in the same
                            // centered Box, so the "0" sits exactly where typed text will appear.
                            // The Box is at least 46dp wide.
                            Text("0", color = TextMuted, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                        }
                        innerTextField()
                    }
                }
            )

            // The unit label uses the same hasQty colour as the field text, so the number and its
            // unit change colour together.
            Text(
                item.unit,
                modifier = Modifier.padding(end = 4.dp),
                color = if (hasQty) BrandBlueDark else TextMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )

            // This repeats the decrement mapping. Changing one table without the other would make
            // plus and minus step by different amounts.
            val increment = when (item.unit.lowercase()) {
                "kg" -> 0.5
                "g" -> 50.0
                "ltr" -> 0.5
                "ml" -> 50.0
                else -> 1.0
            }

            // There is no upper bound here: 2.5 kg plus 0.5 stores 3.0, and the stored value comes
            // back through currentQty on the next recomposition.
            IconButton(
                onClick = {
                    val nextQty = currentQty + increment
                    orderQuantities[item.id] = nextQty
                },
                modifier = Modifier.size(36.dp)
            ) {
                Icon(Icons.Default.Add, contentDescription = "Add", tint = Color(0xFF1D4ED8), modifier = Modifier.size(16.dp))
            }
        }
    }
}
