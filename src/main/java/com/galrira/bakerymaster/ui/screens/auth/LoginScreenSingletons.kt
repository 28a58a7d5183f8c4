/*
 * Holds the login screen's fixed visual pieces as composable lambdas: the cropped app logo, the
 * tagline badge, the two text-field placeholders and the two leading icons. Each property is a
 * val, so its lambda is created once with the object and callers pass the same reference on every
 * recomposition rather than building a new lambda each time. Each leading-icon lambda draws a 34
 * dp dark rounded Surface and passes the matching centered-icon lambda as its content, so the icon
 * lambdas are only drawn through the Surface wrappers.
 */
package com.galrira.bakerymaster.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.R
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.textMuted

// Shared composable lambdas used by the login screen.
internal object LoginScreenSingletons {

    // App logo filling its container
    internal val appLogo: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = "Baker Master Logo",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }

    // Tagline badge text
    internal val taglineBadge: @Composable () -> Unit = {
        Text(
            text = "\u2728 ENTERPRISE POS & BAKERY SUITE",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            color = Color(0xFFFDE68A),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
    }

    // Username field placeholder
    internal val usernamePlaceholder: @Composable () -> Unit = {
        Text(
            text = "e.g. shop1, production1, admin",
            color = textMuted,
            fontSize = 13.sp
        )
    }

    // Person icon centered in its box
    internal val personIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The null contentDescription marks the icon as decorative, so accessibility services
            // skip it. The 18 dp icon centered in the 34 dp Surface leaves (34 − 18) / 2 = 8 dp on
            // each side. Changing either size shifts that margin.
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = brandAmber
            )
        }
    }

    // Username field leading icon
    internal val usernameLeadingIcon: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.size(34.dp),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFF0F172A),
            content = personIcon
        )
    }

    // Password field placeholder
    internal val passwordPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Enter your password",
            color = textMuted,
            fontSize = 13.sp
        )
    }

    // Lock icon centered in its box
    internal val lockIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // Same layout as the person icon, an 18 dp amber icon centered in a 34 dp Surface.
            // Change both together so the username and password fields keep matching leading
            // icons.
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = brandAmber
            )
        }
    }

    // Password field leading icon
    internal val passwordLeadingIcon: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.size(34.dp),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFF0F172A),
            content = lockIcon
        )
    }
}
