/*
 * Two shared building blocks for report screens: a generic scaffold that picks a spinner, an error
 * or the content from the caller's loading state, and a small figure box. The caller owns data,
 * isLoading and errorMsg and supplies onReload; this code only reads them and calls back.
 */
package com.galrira.bakerymaster.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.ui.theme.appBackground
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textMuted

/**
 * A read-only screen with Back and Refresh in its top bar: a spinner until the first reply, the error with
 * Retry, else [content] with the loaded data.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T : Any> RefreshableScreen(
    title: String,
    data: T?,
    isLoading: Boolean,
    errorMsg: String?,
    onBackClick: () -> Unit,
    onReload: () -> Unit,
    content: @Composable ColumnScope.(T) -> Unit
) {
    // containerColor fills behind the body; the top bar gets its own colours.
    Scaffold(
        containerColor = appBackground,
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = onReload) {
                        // Refresh calls onReload even while a load is running; the caller decides
                        // what that does.
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlueDeep, titleContentColor = Color.White)
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Checked in order; when none matches (not loading, no data, no error) the body stays
            // empty.
            when {
                // The spinner appears only before any data exists; a reload with data present
                // keeps the content on screen.
                isLoading && data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // An error wins over data: while errorMsg is set, loaded data is hidden until the
                // caller clears it.
                errorMsg != null -> Column(Modifier.padding(16.dp)) {
                    Text(errorMsg, color = dangerRed, fontSize = 14.sp)
                    // Retry calls the same onReload as the top-bar icon.
                    TextButton(onClick = onReload) { Text("Retry") }
                }
                // data is passed as a non-null T, so content never sees null.
                data != null -> content(data)
            }
        }
    }
}

/** A labelled figure in a rounded box, merged so it reads as label then value. */
@Composable
fun SummaryBox(label: String, value: String, valueColor: Color, background: Color, modifier: Modifier) {
    // The background is drawn before the padding, so the colour fills the padded area around the
    // texts.
    Column(modifier.background(background, RoundedCornerShape(10.dp)).padding(10.dp).semantics(mergeDescendants = true) {}) {
        Text(label, color = textMuted, fontSize = 11.sp)
        Text(value, color = valueColor, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    }
}
