/*
 * Renders one unit's card in the admin units directory. The card has a header with the name, the
 * login handle and GST badges next to a status badge, then an optional shop panel, optional phone
 * and address lines, and a row of action buttons. Every display choice is made by comparing fields
 * of the UnitItem against fixed strings or an integer flag. The card holds no state of its own.
 * The report buttons pass the matching Int callback to a click builder, and the edit and delete
 * buttons pass the caller-owned editingUnit and deletingUnit holders to their own builders.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import com.galrira.bakerymaster.data.model.UnitItem
import com.galrira.bakerymaster.ui.theme.dangerBg
import com.galrira.bakerymaster.ui.theme.successBg
import com.galrira.bakerymaster.ui.theme.BrandAmberLight
import com.galrira.bakerymaster.ui.theme.borderMedium
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import com.galrira.bakerymaster.ui.theme.neutralSurface

/**
 * The caller owns editingUnit and deletingUnit and hands them in so that several cards can share
 * one edit target and one delete target; this function only forwards them to the click builders.
 */
@Composable
internal fun ColumnScope.UnitsDirectoryCardContent(
    unit: UnitItem,
    onNavigateToKitchenReport: (Int) -> Unit,
    onNavigateToShopSales: (Int) -> Unit,
    editingUnit: MutableState<UnitItem?>,
    deletingUnit: MutableState<UnitItem?>,
) {
    // The 14dp inner padding applies to every section below, including the action row, so the
    // buttons line up with the text above them.
    Column(modifier = Modifier.padding(14.dp), horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column all the width the status badge does not need, which
            // keeps the badge pinned to the right edge even when the name is long.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    text = unit.name,
                    color = com.galrira.bakerymaster.ui.theme.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    text = "ID / Login: @${unit.username}",
                    color = com.galrira.bakerymaster.ui.theme.textMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // Copying the field into a local val lets the compiler smart-cast it after the
                // null check; null, empty and whitespace-only values all hide the badge.
                val gstin = unit.gstin
                if (!gstin.isNullOrBlank()) {
                    Surface(
                        modifier = Modifier.padding(top = 4.dp),
                        shape = RoundedCornerShape(4.dp),
                        color = brandCyanLight
                    ) { GstinBadgeContent(unit) }
                }
                // The flag is compared as an integer, so only exactly 1 shows the enabled label; 0
                // and any other value fall through to the bordered disabled label.
                if (unit.gstEnabled == 1) {
                    Surface(
                        modifier = Modifier.padding(top = 2.dp),
                        shape = RoundedCornerShape(4.dp),
                        color = successBg
                    ) { GstEnabledLabel() }
                } else {
                    Surface(
                        modifier = Modifier.padding(top = 2.dp),
                        shape = RoundedCornerShape(4.dp),
                        color = neutralSurface,
                        border = BorderStroke(1.dp, borderMedium)
                    ) { GstDisabledLabel() }
                }
            }
            // The status match is exact and case-sensitive, so "active" gets the success
            // background and anything else, such as "Active" or "inactive", gets the danger
            // background.
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = if (unit.status == "active") successBg else dangerBg
            ) { UnitBadgeContent(unit) }
        }
        // The shop panel and its divider appear only when the role is exactly "shop"; other roles
        // skip straight to the contact lines.
        if (unit.role == "shop") {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = com.galrira.bakerymaster.ui.theme.borderSubtle
            )
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                color = BrandAmberLight
            ) { ShopDetailsContent(unit) }
        }
        // The check uses the local copy, but the text reads unit.phone again; both refer to the
        // same value here.
        val phone = unit.phone
        if (!phone.isNullOrBlank()) {
            Text(
                text = "📞 Phone: ${unit.phone}",
                color = com.galrira.bakerymaster.ui.theme.textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // The address gets a smaller, more muted style than the phone, with a 2dp top gap instead
        // of 4dp.
        val address = unit.address
        if (!address.isNullOrBlank()) {
            Text(
                text = "📍 Address: ${unit.address}",
                color = com.galrira.bakerymaster.ui.theme.textMuted,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
        // The spacing above and below the divider separates the details from the buttons; the
        // divider itself draws at full width.
        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(color = com.galrira.bakerymaster.ui.theme.borderSubtle)
        Spacer(modifier = Modifier.height(8.dp))
        // Weights 1.3, 1 and 1 split the row after the two 8dp gaps, so the report button gets
        // about 1.3/3.3, or 39%, of the remaining width, and edit and delete get about 30% each.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only the role "production" gets the kitchen report button; every other role,
            // including "shop" and any unknown value, gets the shop sales button instead.
            if (unit.role == "production") {
                OutlinedButton(
                    onClick = remember(onNavigateToKitchenReport, unit) {
                        kitchenReportClick(onNavigateToKitchenReport, unit)
                    },
                    modifier = Modifier.weight(1.3f),
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = Color(0xFF7C3AED)
                        ),
                    border = BorderStroke(1.dp, Color(0xFF7C3AED)),
                    contentPadding =
                        PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) { KitchenReportLabel() }
            } else {
                // This branch covers every non-production role, so it uses the sales callback with
                // the same keying as the kitchen button.
                OutlinedButton(
                    onClick = remember(onNavigateToShopSales, unit) {
                        shopSalesClick(onNavigateToShopSales, unit)
                    },
                    modifier = Modifier.weight(1.3f),
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = com.galrira.bakerymaster.ui.theme.brandBlue
                        ),
                    border =
                        BorderStroke(
                            1.dp,
                            com.galrira.bakerymaster.ui.theme.brandBlue,
                        ),
                    contentPadding =
                        PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) { ShopSalesLabel() }
            }
            // This remember is keyed on the unit alone; the editingUnit holder passed to the
            // builder is the one present when the lambda was first built for that unit.
            OutlinedButton(
                onClick = remember(unit) { editUnitClick(unit, editingUnit) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors =
                    ButtonDefaults.outlinedButtonColors(
                        contentColor = com.galrira.bakerymaster.ui.theme.brandAmber
                    ),
                border =
                    BorderStroke(
                        1.dp,
                        com.galrira.bakerymaster.ui.theme.brandAmber
                    ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) { EditLabel() }
            // Delete follows the edit pattern: the builder receives the unit and the shared
            // deletingUnit holder, and the lambda is rebuilt only when the unit changes.
            OutlinedButton(
                onClick = remember(unit) { deleteUnitClick(unit, deletingUnit) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors =
                    ButtonDefaults.outlinedButtonColors(
                        contentColor = com.galrira.bakerymaster.ui.theme.dangerRed
                    ),
                border =
                    BorderStroke(1.dp, com.galrira.bakerymaster.ui.theme.dangerRed),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) { DeleteLabel() }
        }
    }
}
