package com.galrira.bakerymaster.ui.screens.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.ui.theme.BrandCyanLight

// Column header label for a shop; shop numbers are shown 1-based.
@Composable
internal fun ShopHeader(sIdx: Int) {
    Text(
        "SHOP ${sIdx + 1}",
        fontSize = 9.sp,
        color = BrandCyanLight,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/**
 * Adds one lazy row per manufacturer item, each given the shop count so its cells line up with the
 * shop headers; an empty item list adds no rows.
 */
private fun LazyListScope.addMatrixItems(
    itemsList: List<ManufacturerItem>, shopsList: List<String>
) {
    items(itemsList) { item ->
        MatrixRow(item, shopsList.size)
    }
}
