/*
 * Draws the category at a lazy-list index as a filter chip that is selected when the shared edit
 * state holds its id. The body may be skipped when scope and index are unchanged. Otherwise it
 * reads the category, reuses a remembered click handler built from the category and the state, and
 * styles the chip in brand blue.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galrira.bakerymaster.data.model.Category
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.appBackground

class CategoryItemsContent(private val items: List<Category>, private val editFullCategoryState: MutableState<Int?>) {
    @OptIn(InternalComposeApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer = currentComposer,
        changed: Int = 0
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Zero bits mean the caller has no change information, so the composer decides: 0x4 or
        // 0x20 for changed, 0x2 or 0x10 for unchanged.
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skipping needs the masked bits to equal 0x92. With changed = 0 and nothing changed,
        // dirty is 0x12, so the body runs.
        if (!composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        // An index outside items throws here, before the replace group opens.
        val cat = items[index]
        composer.startReplaceGroup(1578088992)
        sourceInformation(
            composer,
            "CN(cat)*1681@86752L29,1682@86823L68,1683@86953L326,1679@86643L772:ItemsPriceManagerScreen.kt#frfihx"
        )
        // Reading value here ties this item to the state; a value of 5 selects only the chip whose
        // category id is 5.
        val isSelected = editFullCategoryState.value == cat.id
        sourceInformationMarkerStart(composer, -1473109580, "CC(remember):ItemsPriceManagerScreen.kt#9igjgp")
        // The click handler is kept across recompositions and rebuilt only for a different category instance.
        val catChanged = composer.changedInstance(cat)
        // Composer.Empty marks the first pass, when no handler is stored yet.
        var onClick = composer.rememberedValue()
        if (catChanged || onClick === Composer.Empty) {
            val toggle = CategoryToggle(cat, editFullCategoryState)
            composer.updateRememberedValue(toggle)
            onClick = toggle
        }
        sourceInformationMarkerEnd(composer)
        // The remembered Any? is cast to a click function, so CategoryToggle must be a () -> Unit.
        FilterChip(
            selected = isSelected,
            onClick = onClick as () -> Unit,
            label = rememberComposableLambda(356709898, true, CategoryChipLabel(cat)) as @Composable () -> Unit,
            colors = FilterChipDefaults.filterChipColors(
                containerColor = appBackground,
                labelColor = textPrimary,
                selectedContainerColor = brandBlue,
                selectedLabelColor = Color.White
            ),
            border = BorderStroke(1.dp, if (isSelected) brandBlue else borderMedium)
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
