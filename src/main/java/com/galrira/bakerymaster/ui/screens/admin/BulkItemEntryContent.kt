/*
 * Renders one editable row of a bulk product-entry form inside the caller's Column. Each text
 * field reads its value from the given BulkItemEntryState and writes every edit straight back into
 * that same object. The close button removes this row from the SnapshotStateList the caller
 * iterates, so the caller owns both the list and the per-row state objects. The caller must pass
 * the row's current position in that list as index, because it drives both the visible label and
 * which entry is removed.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.textHint
import com.galrira.bakerymaster.ui.theme.textPrimary

/**
 * Declared as a ColumnScope extension so it can only be called from inside a Column. The index
 * parameter is zero-based and must match this state's position in bulkItemsList, since removal
 * goes by position and not by identity.
 */
@Composable
fun ColumnScope.BulkItemEntryContent(
    state: BulkItemEntryState,
    index: Int,
    bulkItemsList: SnapshotStateList<BulkItemEntryState>
) {
    // Inner Column that adds 10dp of padding around the whole row, with its contents stacked from
    // the top and aligned to the start edge.
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header line: SpaceBetween pushes the label to the start and the remove button, when
        // present, to the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Converts the zero-based index to a one-based label, so index 0 shows as "Item #1"
            // and index 2 as "Item #3".
            Text("Item #${index + 1}", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = brandBlueDark)
            // The remove button only appears while two or more rows exist, so this button can
            // never empty the list. With a single row left, there is nothing to tap.
            if (bulkItemsList.size > 1) {
                // Removes by the index captured at this composition, and later rows shift down by
                // one. Because the list is a SnapshotStateList, the change recomposes whatever
                // reads it, which passes fresh indices to the remaining rows.
                IconButton(onClick = { bulkItemsList.removeAt(index) }, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Filled.Close, contentDescription = "Remove row", tint = Color(0xFFD32F2F), modifier = Modifier.size(16.dp))
                }
            }
        }
        // Full-width name field. Edits are stored as typed, with no trimming or validation, so an
        // empty or blank name can reach the state.
        OutlinedTextField(
            value = state.name,
            onValueChange = { state.name = it },
            placeholder = { Text("Product name...", fontSize = 12.sp, color = textHint) },
            textStyle = LocalTextStyle.current.copy(color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = brandBlue,
                unfocusedBorderColor = borderMedium,
                focusedTextColor = textPrimary,
                unfocusedTextColor = textPrimary,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                cursorColor = brandBlue
            ),
            shape = RoundedCornerShape(8.dp),
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
        )

        // Category, unit and price share one line. After the two 6dp gaps, the weights 1.2, 0.8
        // and 0.9 (total 2.9) give about 41%, 28% and 31% of the remaining width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Free-text category, kept as a raw string exactly like the name field.
            OutlinedTextField(
                value = state.category,
                onValueChange = { state.category = it },
                placeholder = { Text("Category", fontSize = 10.sp, color = textHint) },
                textStyle = LocalTextStyle.current.copy(color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = brandBlue,
                    unfocusedBorderColor = borderMedium,
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    cursorColor = brandBlue
                ),
                shape = RoundedCornerShape(8.dp),
                modifier = Modifier.weight(1.2f)
            )

            // Unit is also free text, so spellings are not checked against any fixed list here.
            OutlinedTextField(
                value = state.unit,
                onValueChange = { state.unit = it },
                placeholder = { Text("Unit", fontSize = 10.sp, color = textHint) },
                textStyle = LocalTextStyle.current.copy(color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = brandBlue,
                    unfocusedBorderColor = borderMedium,
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    cursorColor = brandBlue
                ),
                shape = RoundedCornerShape(8.dp),
                modifier = Modifier.weight(0.8f)
            )

            // The Decimal keyboard type only chooses the soft keyboard layout. The value is still
            // a String with no filtering, so pasted or non-numeric text is stored unchanged in
            // state.price.
            OutlinedTextField(
                value = state.price,
                onValueChange = { state.price = it },
                placeholder = { Text("Price", fontSize = 10.sp, color = textHint) },
                textStyle = LocalTextStyle.current.copy(color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = brandBlue,
                    unfocusedBorderColor = borderMedium,
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    cursorColor = brandBlue
                ),
                shape = RoundedCornerShape(8.dp),
                modifier = Modifier.weight(0.9f)
            )
        }
    }
}
