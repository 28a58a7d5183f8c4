/*
 * Draws one centered, tappable credit line: a muted "Designed with" phrase, a small red heart
 * icon, "by", and an underlined brand name in its own color. Tapping anywhere on the row asks the
 * platform's URI handler to open the brand's web page.
 */
package com.galrira.bakerymaster.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.ui.theme.textHint

/**
 * textColor applies only to the two joining phrases and brandColor only to the brand name. The
 * caller's modifier comes first, so the width, padding and click behavior are added after it.
 */
@Composable
fun TamilanBrandingFooter(
    modifier: Modifier = Modifier,
    textColor: Color = textHint,  // Elegant Slate Gray
    brandColor: Color = Color(0xFFFDE68A) // Light Amber for the brand text
) {
    // Read in composable scope because composition locals cannot be read inside the click lambda.
    val uriHandler = LocalUriHandler.current
    
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
            .clickable {
                // openUri can throw when nothing on the device can handle the link. The empty
                // catch makes the tap do nothing in that case instead of crashing.
                try {
                    uriHandler.openUri("https://orchid-studio.example/")
                } catch (e: Exception) {}
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Designed with ",
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        // Padding is applied after size, so the 15dp box keeps 1dp on each side and the heart
        // itself draws 13dp wide.
        Icon(
            imageVector = Icons.Default.Favorite,
            contentDescription = "Love",
            modifier = Modifier
                .size(15.dp)
                .padding(horizontal = 1.dp),
            tint = Color(0xFFEF4444) // Red heart
        )
        // The spaces here and at the end of "Designed with " keep a gap on both sides of the icon.
        Text(
            text = " by ",
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = "Orchid Studio",
            color = brandColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textDecoration = TextDecoration.Underline
        )
    }
}
