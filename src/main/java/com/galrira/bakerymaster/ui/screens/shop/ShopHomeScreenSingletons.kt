/*
 * Holds fixed composable lambdas for the shop home screen: four white top-bar icons, the body of a
 * Quick POS card, a list section header and a branding footer. They are vals on one object, so
 * each lambda is created once and callers reuse the same instance on every recomposition instead
 * of building a new one. Each lambda's receiver ties it to the container it must run in:
 * ColumnScope for the card, and LazyItemScope for the header and footer. None of them takes
 * arguments or holds state, so their output depends only on theme constants and literals.
 */
package com.galrira.bakerymaster.ui.screens.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.ui.common.TamilanBrandingFooter
import com.galrira.bakerymaster.ui.theme.BrandAmber
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary

// Shared composable lambdas used by the shop home screen (top bar icons, POS card, list header and footer).
object ShopHomeScreenSingletons {

    /**
     * Each lambda is a val on an object, so every call site shares one instance instead of
     * building a new lambda each time the screen recomposes. All four top-bar icons are tinted
     * white.
     */
    internal val printerIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Print, contentDescription = "Thermal Printer Setup", tint = Color.White)
    }

    /**
     * The content description, not the storefront glyph, is what accessibility services announce
     * for this icon.
     */
    internal val profileIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Storefront, contentDescription = "Edit Location / Profile", tint = Color.White)
    }

    /**
     * The glyph is a refresh arrow but its spoken label is "Sync", so a change to the action
     * should update both together.
     */
    internal val syncIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Sync", tint = Color.White)
    }

    /**
     * The AutoMirrored variant flips the exit arrow in right-to-left layouts, so it keeps pointing
     * in the reading direction.
     */
    internal val logoutIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Logout", tint = Color.White)
    }

    /**
     * The ColumnScope receiver means this lambda can only run as content of a Column-based
     * container. The inner Column fills the width and pads its content by 14dp on every side.
     */
    internal val quickPosCard: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // SpaceBetween pins the label to the left edge and the arrow to the right edge,
            // whatever the width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 12sp caption shares its row with the 18dp arrow, and CenterVertically lines
                // up their centres even though their heights differ.
                Text(text = "Quick POS", color = Color(0xFFFFEDD5), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // A null contentDescription marks the arrow as decorative, so accessibility
                // services skip it and read the adjacent text instead.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
            }
            // The fixed 6dp gap separates the caption row from the two-line title block below it.
            Spacer(modifier = Modifier.height(6.dp))
            // The main label is the largest and heaviest text on the card, at 16sp ExtraBold.
            Text(text = "Open Counter", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            // The subtitle is the smallest text on the card, at 10sp.
            Text(text = "Walk-in Customer Sales", color = Color(0xFFFED7AA), fontSize = 10.sp)
        }
    }

    /**
     * The LazyItemScope receiver limits this header to use as an item inside a lazy list.
     */
    internal val branchOperationsTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\ud83d\uded2 Branch Operations & Point of Sale",
            modifier = Modifier.padding(top = 4.dp),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * The arguments are positional, so they must follow TamilanBrandingFooter's parameter order:
     * the modifier, then the two colors.
     */
    internal val footer: @Composable LazyItemScope.() -> Unit = {
        TamilanBrandingFooter(
            Modifier.padding(top = 16.dp, bottom = 24.dp),
            TextMuted,
            BrandAmber
        )
    }
}
