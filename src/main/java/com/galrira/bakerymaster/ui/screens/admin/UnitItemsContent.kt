/*
 * Draws the unit string at a lazy-list index as a filter chip that is selected when the shared
 * unit state equals it. The flow matches the category chips, except in two ways. The handler is
 * rebuilt by comparing the unit value through composer.changed, and the chip uses dark brand blue.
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
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.appBackground

class UnitItemsContent(private val items: List<String>, private val editFullUnitState: MutableState<String>) {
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
        // Only a masked value of 0x92 lets the composer skip. With changed = 0 and nothing
        // changed, dirty is 0x12, so the body still runs.
        if (!composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        // An index outside items throws here, before the replace group opens.
        val u = items[index]
        // flags keeps only the scope bits that fall in 0xe.
        val flags = dirty and 0xe
        composer.startReplaceGroup(-1314633405)
        sourceInformation(
            composer,
            "CN(u)*1703@88012L20,1704@88074L71,1705@88207L330,1701@87903L774:ItemsPriceManagerScreen.kt#frfihx"
        )
        // An empty state equals no unit string, so no chip is selected while no unit is set.
        val isSelected = editFullUnitState.value == u
        sourceInformationMarkerStart(composer, 1343070479, "CC(remember):ItemsPriceManagerScreen.kt#9igjgp")
        // The click handler is kept across recompositions and rebuilt only when the unit changes.
        val unitChanged = (((flags and 0x70) xor 0x30) > 0x20 && composer.changed(u)) || (flags and 0x30) == 0x20
        // Composer.Empty marks the first pass, when no handler is stored yet.
        var onClick = composer.rememberedValue()
        if (unitChanged || onClick === Composer.Empty) {
            val toggle = UnitToggle(u, editFullUnitState)
            composer.updateRememberedValue(toggle)
            onClick = toggle
        }
        sourceInformationMarkerEnd(composer)
        // The remembered Any? is cast to a click function, so UnitToggle must be a () -> Unit;
        // isSelected also picks the border, brandBlueDark versus borderMedium.
        FilterChip(
            selected = isSelected,
            onClick = onClick as () -> Unit,
            label = rememberComposableLambda(1825560526, true, UnitChipLabel(u)) as @Composable () -> Unit,
            colors = FilterChipDefaults.filterChipColors(
                containerColor = appBackground,
                labelColor = textPrimary,
                selectedContainerColor = brandBlueDark,
                selectedLabelColor = Color.White
            ),
            border = BorderStroke(1.dp, if (isSelected) brandBlueDark else borderMedium)
        )
        // Closes the group opened before the selection check; the trace end mirrors the start and
        // runs only while tracing is on.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
