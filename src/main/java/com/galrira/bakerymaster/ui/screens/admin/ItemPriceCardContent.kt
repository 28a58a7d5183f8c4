/*
 * Draws the body of one item card on the admin price screen. The top row has a selection checkbox,
 * the item name, and badges for the production unit and the item type. The next row shows the
 * category, unit, a colour-coded GST chip and an optional minimum stock note, and the last row
 * shows the rate with three action buttons. The composable keeps no state of its own. Its click
 * handlers pass the item, together with the MutableState holders and the selection list supplied
 * by the caller, to helper functions. Because it extends ColumnScope, it can only be called from
 * inside a Column.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.data.model.BakeryItem
import com.galrira.bakerymaster.data.model.Category
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.dangerText
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.textSecondary
import com.galrira.bakerymaster.ui.theme.BrandAmberLight
import com.galrira.bakerymaster.ui.theme.WarningBg
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import com.galrira.bakerymaster.ui.theme.neutralSurface

/**
 * The checkbox reads its checked state only from isSelected and never from selectedItemIds, so the
 * caller must derive isSelected from the same list this card toggles. Every MutableState parameter
 * is only forwarded to a helper and is never read here.
 */
@Composable
internal fun ColumnScope.ItemPriceCardContent(
    isSelected: Boolean,
    item: BakeryItem,
    selectedItemIds: SnapshotStateList<Int>,
    allCategories: List<Category>,
    editingItem: MutableState<BakeryItem?>,
    newPriceText: MutableState<String>,
    editingProductFull: MutableState<BakeryItem?>,
    editFullName: MutableState<String>,
    editFullCategory: MutableState<Int?>,
    editFullStream: MutableState<String>,
    editFullProductionUnitId: MutableState<Int?>,
    editFullUnit: MutableState<String>,
    editFullPrice: MutableState<String>,
    editFullGstPercent: MutableState<String>,
    editFullMinStock: MutableState<String>,
    itemToDelete: MutableState<BakeryItem?>,
) {
    // The 12dp padding wraps the three rows. Rows two and three also indent 32dp from the start,
    // which lines their text up after the 24dp checkbox and the 8dp gap in row one.
    Column(
        modifier = Modifier.padding(12.dp),
    ) {
        // ── Row 1: Checkbox + Name + Badges ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name whatever width the badge row leaves. A long name therefore
            // wraps onto a second line instead of pushing the badges off the card.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The lambda is cached per item and ignores the Boolean that Checkbox passes in.
                // toggleItemSelection decides the new membership, and the visible tick follows
                // only when the caller recomputes isSelected.
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = remember(item) {
                        { toggleItemSelection(selectedItemIds, item) }
                    },
                    modifier = Modifier.size(24.dp),
                    colors = CheckboxDefaults.colors(
                        checkedColor = brandBlue,
                    ),
                )
                // At most two lines of the name are shown. The card height grows when the name
                // wraps.
                Text(
                    text = item.name,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 14.sp,
                    color = textPrimary,
                    maxLines = 2,
                )
            }
            Row(
                modifier = Modifier.padding(start = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // isNullOrBlank treats a null, empty or whitespace-only production unit name as
                // missing, so any of them shows the warning badge instead of a unit badge.
                if (!item.productionUnitName.isNullOrBlank()) {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = Color(0xFFCCFBF1),
                        border = BorderStroke(
                            1.dp,
                            Color(0xFF99F6E4),
                        ),
                    ) {
                        // The production unit name is shown as stored, after a fixed symbol
                        // prefix.
                        Text(
                            text = "\u2699\uFE0F ${item.productionUnitName}",
                            color = Color(0xFF4CA343),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(
                                horizontal = 6.dp,
                                vertical = 2.dp,
                            ),
                        )
                    }
                } else {
                    // This fallback badge uses the theme's WarningBg with its own border and text
                    // colours.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = WarningBg,
                        border = BorderStroke(
                            1.dp,
                            Color(0xFFFDE68A),
                        ),
                    ) {
                        Text(
                            text = "\u26A0\uFE0F No Unit",
                            color = Color(0xFF918911),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(
                                horizontal = 6.dp,
                                vertical = 2.dp,
                            ),
                        )
                    }
                }
                // A null itemType counts as bakery. Only the exact lowercase value "sweets"
                // selects the sweets styling, so "Sweets" or "cake" both get the bakery badge.
                val isItemSweets = (item.itemType ?: "bakery") == "sweets"
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = if (isItemSweets) Color(0xFFF3E8FF) else brandCyanLight,
                    border = BorderStroke(1.dp, if (isItemSweets) Color(0xFFD8B4FE) else Color(0xFFBAE6FD)),
                ) {
                    // The same isItemSweets flag picks the symbol, the label, and the text,
                    // background and border colours, so the four always agree.
                    Text(
                        text = "${if (isItemSweets) "\uD83C\uDF77" else "\uD83E\uDD50"} ${if (isItemSweets) "Sweets" else "Bakery"}",
                        color = if (isItemSweets) Color(0xFF7E22CE) else brandBlueDark,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(
                            horizontal = 6.dp,
                            vertical = 2.dp,
                        ),
                    )
                }
            }
        }

        // This spacer adds a small vertical gap between the name row and the details row.
        Spacer(modifier = Modifier.height(4.dp))

        // ── Row 2: Category + Unit + GST chips ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The category and GST chips sit in this inner row so that SpaceBetween pushes the
            // minimum stock note to the far end.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null categoryName falls back to the label "Bakery". The unit is printed as
                // stored, with no fallback.
                Text(
                    text = "\uD83C\uDFF7\uFE0F ${item.categoryName ?: "Bakery"}  •  \uD83D\uDCE6 ${item.unit}",
                    fontSize = 11.sp,
                    color = textSecondary,
                    fontWeight = FontWeight.Medium,
                )

                // Whole-number rates drop the decimal and fractional rates keep it. For example,
                // 18.0 becomes "18% GST" and 12.5 becomes "12.5% GST". Any value of zero or below
                // shows "0% Exempt".
                val gstDisplay = if (item.gstPercent > 0.0) {
                    val pct = item.gstPercent
                    (if (pct % 1.0 == 0.0) pct.toInt().toString() else pct.toString()) + "% GST"
                } else {
                    "0% Exempt"
                }
                // The branches are checked from top to bottom with inclusive upper bounds. For
                // example, 5.0 takes the cyan pair, 5.01 and 12.0 take the amber pair, 18.0 takes
                // the purple pair, and 28.0 falls through to the last pair. Negative rates share
                // the neutral colours with zero.
                val (gstBg, gstFg) = when {
                    item.gstPercent <= 0.0 -> Pair(neutralSurface, Color(0xFF475569))
                    item.gstPercent <= 5.0 -> Pair(brandCyanLight, brandBlueDark)
                    item.gstPercent <= 12.0 -> Pair(BrandAmberLight, Color(0xFFB45309))
                    item.gstPercent <= 18.0 -> Pair(Color(0xFFF3E8FF), Color(0xFF7E22CE))
                    else -> Pair(Color(0xFFFFE4E6), Color(0xFFBE123C))
                }
                // The chip gets only a background colour and no border, unlike the badges in the
                // first row.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = gstBg,
                ) {
                    Text(
                        text = gstDisplay,
                        color = gstFg,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.padding(
                            horizontal = 5.dp,
                            vertical = 2.dp,
                        ),
                    )
                }
            }
            // The note is hidden when minStockAlert is null or not positive. toInt truncates the
            // value, so 2.9 with unit "kg" shows "Min: 2 kg".
            if (item.minStockAlert != null && item.minStockAlert!! > 0.0) {
                Text(
                    text = "Min: ${item.minStockAlert!!.toInt()} ${item.unit}",
                    fontSize = 10.sp,
                    color = textMuted,
                )
            }
        }

        // Equal 6dp spacers above and below the divider separate the details from the price row.
        Spacer(modifier = Modifier.height(6.dp))

        // ── Divider ──
        HorizontalDivider(
            color = neutralSurface,
        )

        Spacer(modifier = Modifier.height(6.dp))

        // ── Row 3: Price + Edit/Delete ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label and the amount sit together on the left, and SpaceBetween pushes the
            // action buttons to the right.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Rate:",
                    fontSize = 12.sp,
                    color = textMuted,
                    fontWeight = FontWeight.Medium,
                )
                // String.format uses the default locale, so the decimal separator follows the
                // device settings. With a dot locale, 45.5 shows as "₹45.50" and 120.0 shows as
                // "₹120.00".
                Text(
                    text = "₹" + "%.2f".format(item.defaultPrice),
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 15.sp,
                    color = brandBlueDark,
                )
            }
            // The three 30dp-high actions are spaced 6dp apart at the end of the price row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This button only hands the item and the two quick-edit holders to
                // startPriceEdit. The cached lambda is rebuilt only when the item changes, not
                // when the holders change.
                Button(
                    onClick = remember(item) {
                        { startPriceEdit(item, editingItem, newPriceText) }
                    },
                    modifier = Modifier.height(30.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = brandBlue,
                    ),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text(
                        "Set Price",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The key includes allCategories as well as item, because the lambda also passes
                // the category list to openFullEditor. A changed list therefore yields a fresh
                // handler.
                FilledTonalIconButton(
                    onClick = remember(item, allCategories) {
                        {
                            // The item, the category list and the nine full-edit holders are
                            // passed in a fixed order. That order must match openFullEditor's
                            // parameter order, because several neighbouring holders share a type
                            // and a swap would still compile.
                            openFullEditor(
                                item,
                                allCategories,
                                editingProductFull,
                                editFullName,
                                editFullCategory,
                                editFullStream,
                                editFullProductionUnitId,
                                editFullUnit,
                                editFullPrice,
                                editFullGstPercent,
                                editFullMinStock,
                            )
                        }
                    },
                    modifier = Modifier.size(30.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = IconButtonDefaults.filledTonalIconButtonColors(
                        containerColor = brandCyanLight,
                        contentColor = brandBlueDark,
                    ),
                ) {
                    // The content description gives screen readers a label for this icon-only
                    // button.
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit Full Item",
                        modifier = Modifier.size(14.dp),
                    )
                }
                // Nothing is removed here. The click only passes the item and the itemToDelete
                // holder to confirmDelete, and the handler is cached per item.
                FilledTonalIconButton(
                    onClick = remember(item) {
                        { confirmDelete(item, itemToDelete) }
                    },
                    modifier = Modifier.size(30.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = IconButtonDefaults.filledTonalIconButtonColors(
                        containerColor = dangerBg,
                        contentColor = dangerText,
                    ),
                ) {
                    // Both action icons are drawn at 14dp inside 30dp buttons, and this one's
                    // content description labels it for screen readers.
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Delete Item",
                        modifier = Modifier.size(14.dp),
                    )
                }
            }
        }
    }
}
