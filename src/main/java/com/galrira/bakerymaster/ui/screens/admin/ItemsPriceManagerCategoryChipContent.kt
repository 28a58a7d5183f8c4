/*
 * Draws one category filter chip per list index, showing the category's emoji above its name. A
 * chip is marked selected when its id equals the shared selectedCategoryId state. Tapping a chip
 * writes its id into that state, which the caller owns, so every chip reading it recomposes with
 * the new selection.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.Category
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.appBackground

class ItemsPriceManagerCategoryChipContent(
    private val items: List<Category>,
    private val selectedCategoryId: MutableState<Int?>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // The index must lie within items; an out-of-range index throws.
        val cat = items[index]
        val isSelected = selectedCategoryId.value == cat.id

        // Tapping a chip that is already selected writes the same id again, so it stays selected;
        // nothing in this class sets the state back to null.
        FilterChip(
            selected = isSelected,
            onClick = { selectedCategoryId.value = cat.id },
            label = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = cat.emoji,
                        fontSize = 18.sp
                    )
                    Text(
                        text = cat.name,
                        fontSize = 12.sp
                    )
                }
            },
            colors = FilterChipDefaults.filterChipColors(
                containerColor = appBackground,
                labelColor = textPrimary,
                selectedContainerColor = brandBlue,
                selectedLabelColor = Color.White
            ),
            border = BorderStroke(
                1.dp,
                if (isSelected) brandBlue else borderMedium
            )
        )
    }
}
