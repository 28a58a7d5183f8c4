/*
 * Draws the admin baking matrix from state the caller owns. The date chips, custom field and Apply
 * button write selectedDateFilter, selectedDateStr and customDate, and the view chips write
 * selectedViewFilter. errorMessage, isLoading and matrixResponse are only read, so new rows appear
 * only after whatever owns those states updates them. Counts and the summary come from the
 * response, falling back to zero or empty, and then a spinner, an empty notice or the matrix card
 * is shown. MatrixCardBody puts a header and the rows under one horizontal scroll. MatrixRow fills
 * each row with per-shop quantities, a running total, the total to bake and a batch figure.
 */
package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.model.BakingMatrixItem
import com.galrira.bakerymaster.data.model.BakingMatrixResponse
import com.galrira.bakerymaster.data.model.TaggedShopHeader
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.borderSubtle
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.brandBlueDark
import com.galrira.bakerymaster.ui.theme.cardBackground
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.neutralSurface
import java.text.SimpleDateFormat
import kotlin.math.ceil
import com.galrira.bakerymaster.ui.common.qtyText

// Padded content of the consolidated baking matrix screen: error banner, date and view
// filters, summary, and the loading, empty or matrix state.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ConsolidatedBakingMatrixContent(
    dateFormat: SimpleDateFormat,
    errorMessage: MutableState<String?>,
    selectedDateFilter: MutableState<Int>,
    selectedDateStr: MutableState<String>,
    customDate: MutableState<String>,
    matrixResponse: MutableState<BakingMatrixResponse?>,
    selectedViewFilter: MutableState<String>,
    isLoading: MutableState<Boolean>,
    padding: PaddingValues
) {
        // The caller's padding is applied first and the screen's own 14dp by 8dp inset inside it.
        // Swapping the two would not change the total, but the background is drawn before both, so
        // it fills the whole area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(appBackground)
                .padding(padding)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            // Alerts
            errorMessage.value?.let { err ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = dangerBg,
                    border = BorderStroke(1.dp, Color(0xFFFCA5A5))
                ) {
                    // Icon and message sit side by side and are centred vertically, so a long
                    // message wraps beside the icon and not below it.
                    Row(
                        modifier = Modifier.padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // With a null contentDescription the icon counts as decorative, and
                        // accessibility services read only the message text that follows.
                        Icon(Icons.Default.Warning, contentDescription = null, tint = Color(0xFFE02424), modifier = Modifier.size(16.dp))
                        // The banner stays while errorMessage is non-null. Nothing in this
                        // function clears it.
                        Text(err, color = Color(0xFFC81E1E), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Date Operations row
            // Quick date selection chips
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 0, 1 and 2 map to Today, Yesterday and Custom. The label's else branch covers 2,
                // and the date field below appears only for 2.
                items(listOf(0, 1, 2)) { filter ->
                    val isSelected = selectedDateFilter.value == filter
                    // Every tap sets selectedDateFilter and selectedDateStr together, so the
                    // summary pill and the empty-state text follow the chip at once. Tapping an
                    // already selected Today or Yesterday chip again recomputes the date from the
                    // current clock.
                    FilterChip(
                        selected = isSelected,
                        onClick = {
                            selectedDateFilter.value = filter
                            val calendar = java.util.Calendar.getInstance()
                            when (filter) {
                                // Today and yesterday are formatted with the same dateFormat the
                                // caller uses, so selectedDateStr keeps one format for these two
                                // chips.
                                0 -> selectedDateStr.value = dateFormat.format(calendar.time)
                                // Yesterday starts from a fresh Calendar for the moment of the
                                // tap, so it is always relative to the tap time and not to the
                                // date currently shown.
                                1 -> {
                                    // Calendar rolls across month and year boundaries. For
                                    // example, the 1st of March becomes the last day of February,
                                    // and the 1st of January becomes the 31st of December of the
                                    // year before. Both today and yesterday use the default time
                                    // zone of getInstance().
                                    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1)
                                    selectedDateStr.value = dateFormat.format(calendar.time)
                                }
                                // Copies whatever is in the custom field at click time, as typed.
                                // It is not parsed or checked against dateFormat here. Later edits
                                // to the field take effect only through Apply.
                                2 -> selectedDateStr.value = customDate.value
                            }
                        },
                        label = {
                            Text(
                                text = when (filter) {
                                    0 -> "Today"
                                    1 -> "Yesterday"
                                    else -> "Custom"
                                },
                                fontSize = 11.sp
                            )
                        },
                        shape = RoundedCornerShape(8.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = brandBlue,
                            selectedLabelColor = Color.White
                        ),
                        border = if (!isSelected) BorderStroke(1.dp, borderSubtle) else null
                    )
                }
            }

            // Custom manual date input field
            if (selectedDateFilter.value == 2) {
                // The field and button show only while the Custom chip is selected. Switching to
                // Today or Yesterday hides them but leaves customDate as typed, so tapping Custom
                // again copies that same text back into selectedDateStr.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Edits update customDate only. The summary pill keeps showing the last
                    // applied selectedDateStr until Apply is pressed.
                    OutlinedTextField(
                        value = customDate.value,
                        onValueChange = { customDate.value = it },
                        modifier = Modifier.weight(1f),
                        label = sheetDateLabel,
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = cardBackground,
                            unfocusedContainerColor = cardBackground
                        )
                    )
                    // This is the only way a custom date edited after picking the chip reaches
                    // selectedDateStr. Typing alone changes customDate but not the date shown or
                    // used.
                    Button(
                        onClick = { selectedDateStr.value = customDate.value },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = brandBlue),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp)
                    ) {
                        // Apply does not touch selectedDateFilter, which is already 2 whenever
                        // this button is visible.
                        Text("Apply", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // This is 0 when no response has loaded yet, so the chip reads "Ordered Items (0)" and
            // not blank.
            val activeOrderedCount = matrixResponse.value?.activeOrderedCount ?: 0
            // Prefers the count sent in the response and falls back to the size of the loaded
            // matrix. It is 0 when there is no response. The fallback counts the rows currently
            // held, so it matches the catalog size only if the response carries every product.
            val allProductsCount = matrixResponse.value?.allProductsCount ?: matrixResponse.value?.matrix?.size ?: 0

            // View Filter Toggle tabs
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only sets the filter value, "ordered" or "all". The rows listed are whatever
                // matrixResponse holds, with no filtering by this value in this function.
                FilterChip(
                    selected = selectedViewFilter.value == "ordered",
                    onClick = { selectedViewFilter.value = "ordered" },
                    label = {
                        Text(
                            text = "Ordered Items ($activeOrderedCount)",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    },
                    modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = brandAmber,
                        selectedLabelColor = Color.White
                    )
                )
                // Both view chips share the row equally through weight(1f), so each label and its
                // count gets half the width. "ordered" and "all" are the only values this function
                // writes to selectedViewFilter.
                FilterChip(
                    selected = selectedViewFilter.value == "all",
                    onClick = { selectedViewFilter.value = "all" },
                    label = {
                        Text(
                            text = "All Products ($allProductsCount)",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    },
                    modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = brandBlueDark,
                        selectedLabelColor = Color.White
                    )
                )
            }

            // Quick KPI Summary pills row
            val shops = matrixResponse.value?.shops ?: emptyList()
            // A missing response becomes an empty list so the states below need no null checks.
            // totalOrders and the shop count likewise fall back to 0.
            val matrix = matrixResponse.value?.matrix ?: emptyList()
            val totalOrders = matrixResponse.value?.totalOrders ?: 0

            // The pill row is drawn in every state, including loading. It shows counts from
            // whatever response is held next to selectedDateStr, which may already name a newly
            // chosen date.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                shape = RoundedCornerShape(8.dp),
                color = neutralSurface,
                border = BorderStroke(1.dp, borderSubtle)
            ) {
                // SpaceAround puts equal space around each child, and the two thin dividers count
                // as children in that spacing.
                Row(
                    modifier = Modifier.padding(8.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Icon(Icons.Default.Store, contentDescription = null, tint = brandBlue, modifier = Modifier.size(13.dp))
                        // shops.size counts the shop headers in the response, the same list that
                        // sets how many shop columns the matrix shows. It reads "0 Locations" when
                        // there is no response.
                        Text("${shops.size} Locations", color = brandBlue, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    }
                    
                    // A Divider sized 1dp wide and 12dp high acts as a vertical separator between
                    // the summary items.
                    Divider(modifier = Modifier.height(12.dp).width(1.dp), color = Color(0xFFBAE6FD))
                    
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Icon(Icons.Default.List, contentDescription = null, tint = brandBlue, modifier = Modifier.size(13.dp))
                        // totalOrders is shown as sent in the response. It is not summed from the
                        // matrix rows here.
                        Text("$totalOrders Shop Consolidated Orders", color = brandBlue, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    }

                    Divider(modifier = Modifier.height(12.dp).width(1.dp), color = Color(0xFFBAE6FD))
                    
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Icon(Icons.Default.CalendarToday, contentDescription = null, tint = brandBlue, modifier = Modifier.size(11.dp))
                        // Shows the applied date, which for Custom may differ from the text still
                        // in the input field.
                        Text(selectedDateStr.value, color = brandBlue, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // Loading takes precedence over the empty and matrix states, so a matrix still held
            // from an earlier date is hidden while a new one loads.
            if (isLoading.value) {
                // fillMaxSize inside the Column takes only the space left below the filters and
                // summary, so the spinner centres in that area.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // With no progress value the indicator spins indeterminately until isLoading
                    // turns false.
                    CircularProgressIndicator(color = brandBlue)
                }
            } else if (matrix.isEmpty()) {
                // This covers both a null response and a response with an empty matrix. Each of
                // them leaves the matrix as emptyList() above.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // This notice appears whichever view chip is selected, because only the
                    // emptiness of the matrix is tested.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("✨", fontSize = 40.sp)
                        Spacer(Modifier.height(8.dp))
                        Text("No orders found for ${selectedDateStr.value}.", color = textPrimary, fontWeight = FontWeight.Bold)
                        Text("Switch to 'All Products' or change date to inspect master catalog.", color = textMuted, fontSize = 12.sp)
                    }
                }
            } else {
                // Matrix container
                Card(
                    modifier = Modifier.fillMaxSize(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackground),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                    border = BorderStroke(1.dp, borderSubtle)
                ) {
                    // The Card's ColumnScope content supplies MatrixCardBody's receiver. The whole
                    // matrixResponse state is passed along so the body can read cancelledOrders
                    // from it.
                    MatrixCardBody(matrix, shops, matrixResponse)
                }
            }
        }
}

// Card body of the horizontally scrolling baking matrix: header row with one column per shop,
// the lazy item rows and, when present, the cancelled-orders card.
@Composable
fun ColumnScope.MatrixCardBody(
    itemsList: List<BakingMatrixItem>,
    shopsList: List<TaggedShopHeader>,
    matrixResponse: MutableState<BakingMatrixResponse?>
) {
    // The scroll state is remembered only while the matrix card is composed. Showing the spinner
    // or the empty notice removes it, so after a reload the matrix comes back scrolled to its left
    // edge.
    val hScroll = rememberScrollState()
    // The header row and the item rows share this one horizontal scroll, so the shop columns move
    // together however many shops there are.
    Column(
        modifier = Modifier.fillMaxSize().horizontalScroll(hScroll),
        verticalArrangement = Arrangement.Top
    ) {
        // Header belt
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(neutralSurface)
                .padding(vertical = 6.dp, horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // These header widths must match the row cells below: 154 for the
            // name, 94 per shop, 90 for the total and 62 for the batch size. The
            // dividers also sit in the same places. Changing one side without the
            // other misaligns the columns.
            Text(
                text = "Item Name",
                color = textPrimary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.width(154.dp)
            )
            // This mirrors the divider after the name column in each row, so the
            // header and body line up.
            VerticalDivider(modifier = Modifier.height(24.dp).width(1.dp), color = borderSubtle)

            // There is one header column per entry in shopsList, in list order. MatrixRow walks
            // its shops list in order, so given the same list each quantity lands under its shop's
            // name.
            shopsList.forEach { shop ->
                Column(
                    modifier = Modifier.width(94.dp).padding(horizontal = 2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The header truncates to 10 characters to fit the 94dp
                    // column. Row lookups use the shop id, so two shops that
                    // share the first 10 characters look alike here but keep
                    // separate columns.
                    Text(
                        text = shop.name.take(10),
                        color = textPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black
                    )
                    // This second header line labels the two numbers in each cell: the shop's own
                    // quantity and the running total up to and including that shop.
                    Text(
                        text = "Req'd / Cum",
                        color = textMuted,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // This mirrors the divider before the total column in each row.
            VerticalDivider(modifier = Modifier.height(24.dp).width(1.dp), color = borderSubtle)
            // The total column is 90dp wide with centred text, matching the 90dp box around each
            // row's total.
            Text(
                text = "Total Req",
                color = textPrimary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.width(90.dp),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
            // Batch Size heads the 62dp column. Neither the header nor the rows put a divider
            // between it and the total column.
            Text(
                text = "Batch Size",
                color = textPrimary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.width(62.dp),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
        // The dark rule separates the header from the rows. The header sits outside the
        // LazyColumn, so it stays in place while the rows scroll vertically.
        HorizontalDivider(color = Color(0xFF334155))
        // weight with fill = false lets the list shrink to its rows when they are few, yet caps it
        // at the height left over, so the cancelled-orders card below still gets room.
        LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
            // No key is given, so rows are identified by position in the list.
            addMatrixItems(itemsList, shopsList)
            item {
                // Adds one row's height, 60dp, of blank space after the last row,
                // so the final product is not flush with the card's bottom edge
                // when scrolled to the end.
                Spacer(Modifier.height(60.dp))
            }
        }
        // A null response or null cancelledOrders counts as no cancellations, and the card is
        // skipped.
        val cancelledList = matrixResponse.value?.cancelledOrders ?: emptyList()
        if (cancelledList.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            // The cancelled card lives inside the horizontally scrolled column after the list. It
            // therefore scrolls sideways with the matrix and sits below the list's capped height.
            Card(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF5F5)),
                border = BorderStroke(1.dp, Color(0xFFFECACA))
            ) {
                // CancelledOrdersContent is only ever called with a non-empty list, because of the
                // check above.
                CancelledOrdersContent(cancelledList)
            }
        }
    }
}

// One product row of the matrix: its name, each shop's quantity with the running total over the
// shops so far, the total to bake and the batch size.
@Composable
fun MatrixRow(item: BakingMatrixItem, shops: List<TaggedShopHeader>) {
    // The fixed 60dp height is shared by every product row and matched by the trailing spacer. The
    // fillMaxHeight boxes below stretch to it, so their content centres vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Identification column
        Column(modifier = Modifier.width(154.dp).padding(end = 4.dp)) {
            // Two lines with an ellipsis keep long names inside the 154dp column and the row's
            // fixed height.
            Text(
                text = item.itemName,
                color = textPrimary,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(2.dp))
            // Matching is exact and case-sensitive. Any other category
            // name, including a lower-case "foma", is shown as
            // REGULAR.
            when (item.categoryName) {
                "FOMA" -> Text("FOMA", color = Color(0xFFEA580C), fontSize = 8.5.sp, fontWeight = FontWeight.Black)
                "MELOA" -> Text("MELOA", color = Color(0xFF15803D), fontSize = 8.5.sp, fontWeight = FontWeight.Black)
                else -> Text("REGULAR", color = Color(0xFF451A03), fontSize = 8.5.sp, fontWeight = FontWeight.Black)
            }
        }

        // This matches the header divider after "Item Name".
        VerticalDivider(modifier = Modifier.height(36.dp).width(1.dp), color = borderSubtle)

        // Matrices blocks
        var cum = 0.0
        // Each shop's quantity is the first breakdown entry whose shopId matches. A duplicate
        // entry for the same shop is ignored, and an entry for a shop missing from shops is never
        // shown or added to the total. For example, quantities 5, 0 and 3 across three shops read
        // 5 (5 Cum), a grey 0, and 3 (8 Cum).
        shops.forEach { shop ->
            val cellVal = item.shopBreakdown.find { it.shopId == shop.id }?.quantity ?: 0.0
            // A shop with no breakdown entry reads as 0. The cumulative
            // figure runs over the shop columns so far.
            cum += cellVal
            // Copying cum into a val fixes this cell's figure at the running total including this
            // shop. A hidden zero or negative entry still adds to cum, so -2 followed by 5 shows 5
            // with "3 Cum".
            val cumVal = cum
            // Only a positive quantity counts as an order. Zero or a
            // negative value shows the grey "0" and hides the
            // cumulative figure.
            val hasOrd = cellVal > 0

            // Each cell is 94dp wide to match the shop header column, and it fills the row's
            // height so its content centres vertically.
            Box(
                modifier = Modifier
                    .width(94.dp)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                if (hasOrd) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = qtyText(cellVal),
                            color = textPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black
                        )
                        // Because cum includes this shop, the first shop with an order shows the
                        // same quantity and Cum figure, unless an earlier entry was negative.
                        Text(
                            text = "${qtyText(cumVal)} Cum",
                            color = textMuted,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                } else {
                    // A shop with no positive order shows a muted "0" so
                    // that every shop column still has a value in the
                    // row.
                    Text(
                        text = "0",
                        color = borderMedium,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // This matches the header divider before "Total Req".
        VerticalDivider(modifier = Modifier.height(36.dp).width(1.dp), color = borderSubtle)

        // Total metrics boxes
        Box(
            modifier = Modifier.width(90.dp).fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // The total is formatted by qtyText like the cells. It comes from item.totalRequired
            // as sent, not from the cum sum above, so the two figures can differ.
            val qtyNum = qtyText(item.totalRequired)
            // Only the unit "pack", in any case, is pluralised, and
            // the singular is used for exactly 1. So 1 gives "1 Pack",
            // while 0 or 3 give "0 Packs" or "3 Packs". Other units
            // only get their first character capitalised and never a
            // plural. For example, "kg" becomes "Kg" for any quantity.
            val unitLabel = if (item.unit.equals("pack", ignoreCase = true)) {
                // The comparison is exact, so a total of 1.5 packs reads "Packs" and only exactly
                // 1.0 reads "Pack".
                if (item.totalRequired == 1.0) "Pack" else "Packs"
            } else {
                // An empty unit stays empty, leaving the number followed by a space.
                item.unit.replaceFirstChar { it.uppercase() }
            }
            Text(
                text = "$qtyNum $unitLabel",
                color = Color(0xFF1D4ED8),
                fontSize = 10.sp,
                fontWeight = FontWeight.Black
            )
        }

        // The appBackground fill sets the batch column apart from the card colour behind the rest
        // of the row.
        Box(
            modifier = Modifier
                .width(62.dp)
                .background(appBackground)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // A pre-built pack wins over any batchUnit. Batch sizing
            // is never shown for these rows, even if batchUnit is set.
            if (item.isPreBuiltPack) {
                // The line break stacks the label under the icon within the narrow 62dp column.
                Text(
                    text = "💎\nMelo",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            } else if (item.batchUnit != null && item.batchUnit > 1 && item.batchUnit != Int.MAX_VALUE) {
                // This branch runs only when batchUnit is non-null,
                // greater than 1 and not Int.MAX_VALUE. A null, 0, 1
                // or Int.MAX_VALUE falls through to the plain "Units"
                // display below.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Shows batchUnit itself as pieces, for example "12 Pcs".
                    Text(
                        text = "${item.batchUnit} Pcs",
                        color = brandAmber,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black
                    )
                    // Dividing the Double total by batchUnit and rounding up counts whole batches.
                    // A total of 25 with a batchUnit of 12 gives 2.08, so 3 batches. A total of 24
                    // gives exactly 2, and a total of 0 gives 0 batches.
                    Text(
                        text = "(${ceil(item.totalRequired / item.batchUnit).toInt()} batches)",
                        color = textPrimary,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            } else {
                // This is the fallback for rows with no usable batch
                // size. The raw quantity is shown as units with no
                // batch count.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = qtyText(item.totalRequired),
                        color = Color(0xFF15803D),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black
                    )
                    Text("Units", color = textPrimary, fontSize = 8.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
    // Draws a separator under every product row, including the last
    // one, before the trailing spacer.
    Divider(color = borderSubtle, thickness = 0.5.dp)
}
