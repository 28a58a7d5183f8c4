/*
 * Holds reusable composable lambdas for the kitchen production screen as top-level values, so each
 * lambda is created once and the same instance is passed wherever it is used. The title and footer
 * take a LazyItemScope receiver to serve as lazy list item content, while the three icons are
 * plain composables sized for button or slot parameters.
 */
package com.galrira.bakerymaster.ui.screens.kitchen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galrira.bakerymaster.ui.common.TamilanBrandingFooter
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.textMuted
import com.galrira.bakerymaster.ui.theme.textPrimary

/**
 * The LazyItemScope receiver matches the content type of a LazyListScope item, so this can be
 * passed directly, as in item(content = kitchenTitle).
 */
val kitchenTitle: @Composable LazyItemScope.() -> Unit =
    {
        Text(
            text = "⚡ Kitchen Operations & Production",
            color = textPrimary,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 16.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
    }

/**
 * Gives the branding footer 10dp of space above and 20dp below, using the muted text and amber
 * brand colors.
 */
val footer: @Composable LazyItemScope.() -> Unit =
    {
        TamilanBrandingFooter(
            modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
            textColor = textMuted,
            brandColor = brandAmber,
        )
    }

/**
 * Each icon is tinted white whatever the theme, and its contentDescription is the label screen
 * readers announce.
 */
val printIcon: @Composable () -> Unit =
    {
        Icon(Icons.Default.Print, contentDescription = "Thermal Printer", tint = Color.White)
    }

val syncIcon: @Composable () -> Unit =
    {
        Icon(Icons.Default.Refresh, contentDescription = "Sync", tint = Color.White)
    }

val logoutIcon: @Composable () -> Unit =
    {
        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Logout", tint = Color.White)
    }
