/*
 * Renders one product, picked by index from items, as a selectable card in a lazy list. Tapping
 * the card adds or removes the product's id in the shared selectedItemIds list. The edit button
 * copies the product's fields into the full-edit form states, and the delete button stores the
 * product in itemToDelete. The caller owns all these states, so this class only writes them, and
 * whatever reads them recomposes. The category label comes from allCategories by matching
 * categoryId, and falls back to the item's own category text.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.BakeryItem
import com.galrira.bakerymaster.data.model.Category
import com.galrira.bakerymaster.ui.theme.accentBrown
import com.galrira.bakerymaster.ui.theme.borderSubtle
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.errorRed
import com.galrira.bakerymaster.ui.theme.neutralSurface
import com.galrira.bakerymaster.ui.theme.notSyncedLight
import com.galrira.bakerymaster.ui.theme.successGreen
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.appBackground

/**
 * Holds the product list, the category list used for name lookup, and the caller's mutable states;
 * a write to a state here is seen wherever the caller reads the same object.
 */
class ItemsPriceManagerProductItem(
    private val items: List<BakeryItem>,
    private val selectedItemIds: SnapshotStateList<Int>,
    private val allCategories: List<Category>,
    private val editingItem: MutableState<BakeryItem?>,
    private val newPriceText: MutableState<String>,
    private val editingProductFull: MutableState<BakeryItem?>,
    private val editFullName: MutableState<String>,
    private val editFullCategory: MutableState<Int?>,
    private val editFullStream: MutableState<String>,
    private val editFullProductionUnitId: MutableState<Int?>,
    private val editFullUnit: MutableState<String>,
    private val editFullPrice: MutableState<String>,
    private val editFullGstPercent: MutableState<String>,
    private val editFullMinStock: MutableState<String>,
    private val itemToDelete: MutableState<BakeryItem?>
) {
    /**
     * Composes the card for items[index]; an index outside items throws. Selection and category
     * are resolved once per composition, and the click handlers below use those values.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        val item = items[index]
        // Reading the snapshot list ties this composition to it, so adding or removing ids
        // anywhere recomposes the card with the new selection.
        val isSelected = selectedItemIds.contains(item.id)
        // This is null when no category has the item's categoryId; the subtitle then shows
        // item.category instead.
        val categoryObj = allCategories.find { it.id == item.categoryId }

        // Selection changes both the container colour and the border, which thickens from 1dp to
        // 1.5dp.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Toggles using isSelected from the current composition: with selection [3,
                    // 7], tapping item 7 leaves [3], and tapping item 5 gives [3, 7, 5]. The add
                    // runs only when the id is absent, so this card never adds a duplicate id.
                    if (isSelected) selectedItemIds.remove(item.id)
                    else selectedItemIds.add(item.id)
                },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) Color(0xFFEFF6FF) else Color.White
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            border = BorderStroke(
                width = if (isSelected) 1.5.dp else 1.dp,
                color = if (isSelected) brandBlue else borderSubtle
            )
        ) {
            // The details column has weight 1f, so it fills the space between the circle and the
            // price block and pushes the prices and buttons to the right edge.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // Fancy checkbox circle
                Box(
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(24.dp)
                        .background(
                            color = if (isSelected) brandBlue else appBackground,
                            shape = CircleShape
                        )
                        .border(
                            width = 1.5.dp,
                            color = if (isSelected) brandBlue else borderSubtle,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The check mark is drawn only when the item is selected; otherwise the circle
                    // shows only its fill and border.
                    if (isSelected) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Selected",
                            tint = Color.White,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }

                // Item details
                Column(modifier = Modifier.weight(1f)) {
                    // The name is bold with a 17sp line height, so a wrapped name stays compact
                    // above the subtitle.
                    Text(
                        text = item.itemName,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(lineHeight = 17.sp)
                    )
                    // Builds one styled line: the category, then GST, then an optional
                    // minimum-stock part, joined by bold bullets.
                    Text(
                        text = buildAnnotatedString {
                            val defaultStyle = SpanStyle(
                                fontSize = 11.sp,
                                color = textMuted
                            )
                            val accentBold = SpanStyle(
                                fontSize = 11.sp,
                                color = accentBrown,
                                fontWeight = FontWeight.Bold
                            )
                            withStyle(accentBold) {
                                append(categoryObj?.name ?: item.category)
                            }
                            // Labels such as "GST: " take the muted default style; the nested
                            // accentBold spans override it, so bullets and values appear bold in
                            // the accent colour.
                            withStyle(defaultStyle) {
                                withStyle(accentBold) {
                                    append("  •  ")
                                }
                                append("GST: ")
                                withStyle(accentBold) {
                                    // gstPercent is printed through string interpolation rather
                                    // than formatPrice, so this text can differ from the
                                    // formatPrice text the edit form starts with.
                                    append("${item.gstPercent}%")
                                }
                                // A null minStockAlert counts as 0, so the Min part appears only
                                // for values above zero; null or 0 leaves out both it and its
                                // leading bullet.
                                if ((item.minStockAlert ?: 0.0) > 0) {
                                    withStyle(accentBold) {
                                        append("  •  ")
                                    }
                                    append("Min: ")
                                    withStyle(accentBold) {
                                        append("${item.minStockAlert.formatPrice()} ${item.unit}")
                                    }
                                }
                            }
                        },
                        fontSize = 11.sp,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }

                // Prices and actions
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(horizontalAlignment = Alignment.End) {
                        // The selling price sits above the cost price; both go through formatPrice
                        // with a rupee sign and are right-aligned in this column.
                        Text(
                            text = "₹${item.sellingPrice.formatPrice()}",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = successGreen
                        )
                        Text(
                            text = "Cost: ₹${item.costPrice.formatPrice()}",
                            fontSize = 10.sp,
                            color = textMuted,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }

                    // A tap on these buttons is handled by the button itself, so it does not
                    // toggle the card's selection.
                    Row(modifier = Modifier.padding(start = 8.dp)) {
                        // Fills every edit field from this item before setting nothing else.
                        // Numbers are stored as formatPrice text, so the form starts from the same
                        // text the card shows. Category is copied as the item's categoryId. Stream
                        // takes unitType.
                        IconButton(
                            onClick = {
                                editingProductFull.value = item
                                editFullName.value = item.itemName
                                editFullCategory.value = item.categoryId
                                editFullStream.value = item.unitType
                                editFullProductionUnitId.value = item.productionUnitId
                                editFullUnit.value = item.unit
                                editFullPrice.value = item.sellingPrice.formatPrice()
                                editFullGstPercent.value = item.gstPercent.formatPrice()
                                editFullMinStock.value = item.minStockAlert.formatPrice()
                            },
                            modifier = Modifier
                                .size(24.dp)
                                .background(
                                    color = neutralSurface,
                                    shape = CircleShape
                                )
                        ) {
                            // The 12dp icon sits centred inside the 24dp circular button.
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit",
                                tint = brandBlue,
                                modifier = Modifier.size(12.dp)
                            )
                        }

                        Spacer(modifier = Modifier.width(6.dp))

                        // This only records the item in itemToDelete; nothing is removed from
                        // items or selectedItemIds here.
                        IconButton(
                            onClick = {
                                itemToDelete.value = item
                            },
                            modifier = Modifier
                                .size(24.dp)
                                .background(
                                    color = notSyncedLight,
                                    shape = CircleShape
                                )
                        ) {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = "Delete",
                                tint = errorRed,
                                modifier = Modifier.size(12.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
