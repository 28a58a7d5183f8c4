/*
 * Renders one kitchen order line as an editable card: a title row with the item name and either
 * the ordered amount or an extra-added tag, then a row with a quantity field, a Reset button and a
 * status badge, then a single-line notes field. The quantity and note text live in two
 * caller-owned snapshot maps keyed by item.id; this composable writes typed text into them, and
 * recomposition reads it back, so the fields show whatever the caller keeps there. The badge does
 * not read the quantity map at all: it is chosen only from currentFulQty and diff, which the
 * caller computes and passes in.
 */
package com.galrira.bakerymaster.ui.screens.kitchen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.data.model.KitchenOrderItem
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.WarningBg
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.successBg

/**
 * Both maps must stay keyed by the same item.id for the fields and the Reset button to act on one
 * line; a missing key shows as an empty field.
 */
@Composable
fun KitchenOrderItemContent(
    adjustedNotesMap: SnapshotStateMap<Int, String>,
    item: KitchenOrderItem,
    adjustedQuantitiesMap: SnapshotStateMap<Int, String>,
    currentFulQty: Double,
    diff: Double
) {
    Column(modifier = Modifier.padding(10.dp)) {
        // row for titles
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
        // The weight with fill = false lets the name and tag shrink to leave room for the
        // right-hand text, without forcing this inner row to take all the spare width.
        Row(
            modifier = Modifier.weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(item.itemName, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Only the exact value 1 counts as kitchen-added; any other value shows the normal
            // "Ordered:" text on the right.
            if (item.addedByKitchen == 1) {
                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFFFEF08A)) {
                    Text(" + EXTRA ADDED ", color = Color(0xFFEF4444), fontSize = 8.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp))
                }
            }
        }
            // The same addedByKitchen check drives this text, so an added line never shows an
            // ordered quantity.
            Text(
                text = if (item.addedByKitchen == 1) "(Extra Added)" else "Ordered: ${item.quantity} ${item.unit}",
                color = textMuted, fontSize = 12.sp
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // Row with quantity input, action button and status badge
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field shows the raw string from the map, not a parsed number, so partial input
            // such as "3." stays visible while typing.
            OutlinedTextField(
                value = adjustedQuantitiesMap[item.id] ?: "",
                onValueChange = {
                    // Safeguard: Validate input format only
                    if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$")) || it == ".") {
                        // An edit is stored only if it is empty or matches the regex: digits, at
                        // most one dot, then digits. "1.5", ".5" and "." pass, while "1.5.2", "-1"
                        // and "1e3" are dropped and leave the old value.
                        adjustedQuantitiesMap[item.id] = it
                    }
                },
                modifier = Modifier.weight(1.1f),
                textStyle = LocalTextStyle.current.copy(
                    color = textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                ),
                label = { Text("If ${when(item.unit) {
                    "Kg"    -> "Gr"
                    "L"     -> "ml"
                    "gr"    -> "kg"
                    "ml"    -> "l"
                    else    -> item.unit
                }} ordered = Quantity", fontSize = 8.sp) },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    cursorColor = brandBlue,
                    focusedBorderColor = brandBlue,
                    unfocusedBorderColor = borderMedium
                )
            )
            // Reset sets both maps at once for this item: the quantity becomes "0" and the note
            // becomes a fixed unavailability message. Any note already typed is overwritten.
            OutlinedButton(
                onClick = {
                    adjustedQuantitiesMap[item.id] = "0"
                    adjustedNotesMap[item.id] = "Order Not Available/Exhausted by the Kitchen"
                },
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = dangerRed),
                border = BorderStroke(1.dp, Color(0xFFFCA5A5)),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp)
            ) {
                // The icon is passed a null content description, so only the "Reset" text labels
                // the button.
                Icon(Icons.Rounded.Refresh, null, modifier = Modifier.size(12.dp))
                Spacer(Modifier.width(2.dp))
                Text("Reset", fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            // Status badge based on the quantity difference
            when {
                // This check comes first, so a zero quantity shows ZERO even when diff is also
                // negative. For example, currentFulQty 0.0 with diff -5.0 still shows ZERO.
                currentFulQty == 0.0 -> {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = dangerBg // Very light red
                    ) {
                        Text(
                            text = " ZERO ",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = dangerRed,
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp)
                        )
                    }
                }
                // The badge uses the sign of diff as passed in. String.format keeps the minus sign
                // and uses the default locale, so diff -2.0 shows "Short by -2.0" in a locale that
                // uses a decimal point.
                diff < 0 -> {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = WarningBg
                    ) {
                        Text(
                            "Short by ${String.format("%.1f", diff)}",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = Color(0xFFEF4444),
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp)
                        )
                    }
                }
                // For a positive diff, a value of 1.25 is rounded to one decimal place by "%.1f"
                // before it is shown.
                diff > 0 -> {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = brandCyanLight
                    ) {
                        Text(
                            "Extra ${String.format("%.1f", diff)}",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = Color(0xFFE07A00),
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp)
                        )
                    }
                }
                else -> {
                    // This is reached when currentFulQty is non-zero and diff is neither below nor
                    // above 0. That covers exactly 0.0, and also NaN, since every comparison with
                    // NaN is false.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = successBg
                    ) {
                        Text(
                            text = " GOOD ",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = Color(0xFF0E9F63),
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp)
                        )
                    }
                }
            }
        }

        // Writing Notes of Kitchen to Admin (Reasons we have a shorted or excess e.g. discrepency)
        OutlinedTextField(
            value = adjustedNotesMap[item.id] ?: "",
            onValueChange = {
                // Only allow update of the map if the kitchen has
                // EXPLICITLY typed a note that is DIFFERENT from the waiter's original comment.
                if (it.isEmpty() || it != item.waiterNote) {
                    // The map keeps the text only if it is empty or differs from item.waiterNote.
                    // If the field's text becomes exactly the waiter's note, for example by
                    // pasting it, the map is set to "" and the field clears.
                    adjustedNotesMap[item.id] = it
                } else {
                    // Force map to remain empty to keep field empty
                    adjustedNotesMap[item.id] = ""
                }
            },
            placeholder = { Text("Kitchen's Notes (e.g. Professional Notes, Discrepancy Reasons, etc.)", fontSize = 11.sp, color = textMuted, fontWeight = FontWeight.Medium) },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            textStyle = LocalTextStyle.current.copy(
                color = textPrimary,
                fontSize = 12.sp
            ),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary,
                unfocusedTextColor = textPrimary,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                cursorColor = brandBlue,
                focusedBorderColor = brandBlue,
                unfocusedBorderColor = borderMedium
            )
        )
    }
}
