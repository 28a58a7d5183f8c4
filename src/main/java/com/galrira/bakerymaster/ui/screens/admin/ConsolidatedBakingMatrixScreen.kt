package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Top-level vals are created once, so every caller gets the same lambda instance rather than a new
 * one on each recomposition.
 */
val emptyComposable: @Composable () -> Unit = {}

/**
 * The RowScope receiver fits Row-based content slots such as a Material3 button's content. It
 * cannot be passed where a plain () -> Unit is expected.
 */
val cancelText: @Composable RowScope.() -> Unit = {
            Text("Cancel")
        }

val backIcon: @Composable () -> Unit = {
                    Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }

val printOptionTitle: @Composable () -> Unit = { Text("🖨️ Select Print Option", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold) }

/**
 * The ColumnScope receiver fits Column-based slots such as a Material3 Card's content. The inner
 * Row supplies the icon-beside-text layout.
 */
val totalOnlyCard: @Composable ColumnScope.() -> Unit = {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("📄", fontSize = 24.sp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text("Total Only (Kitchen Baking Slip)", color = Color(0xFF1E3A8A), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                            Text("Compact 2-column portrait slip. Left side completes first, then right side page by page.", color = Color(0xFF475569), fontSize = 11.sp)
                        }
                    }
                }

/**
 * Same layout as totalOnlyCard. Only the emoji, title colour and wording differ.
 */
val overallShopCard: @Composable ColumnScope.() -> Unit = {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("📊", fontSize = 24.sp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text("Overall Shop Matrix (Distribution)", color = Color(0xFF065F46), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                            Text("Landscape multi-shop distribution sheet showing individual branch shop allocations.", color = Color(0xFF475569), fontSize = 11.sp)
                        }
                    }
                }

val printIcon: @Composable () -> Unit = {
                        Icon(Icons.Filled.Print, contentDescription = "Print Options", tint = Color.White)
                    }

val syncIcon: @Composable () -> Unit = {
                        Icon(Icons.Filled.Refresh, contentDescription = "Sync", tint = Color.White)
                    }

/**
 * This only labels the field. It neither checks nor parses the date typed in.
 */
val sheetDateLabel: @Composable () -> Unit = { Text("Sheet Date (YYYY-MM-DD)", fontSize = 10.sp) }

/**
 * A RowScope receiver again, so this suits a Row-based slot rather than a plain () -> Unit one.
 */
val loadDateIcon: @Composable RowScope.() -> Unit = {
                    Icon(Icons.Filled.Search, contentDescription = "Load Date", modifier = Modifier.size(16.dp))
                }
