/*
 * Shows a two-phase sync popup driven wholly by the caller's two flags: isSyncing decides whether
 * it shows, and isSyncCompleted picks the spinner or the tick.
 */
package com.galrira.bakerymaster.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galrira.bakerymaster.ui.theme.brandBlue
import com.galrira.bakerymaster.ui.theme.successGreen
import com.galrira.bakerymaster.ui.theme.textPrimary

/**
 * Popup shown while a screen re-syncs its data: a spinner until isSyncCompleted, then a tick. The
 * caller closes it by clearing isSyncing (onDismiss is called for a tap outside or OK).
 */
@Composable
fun SyncProgressDialog(isSyncing: Boolean, isSyncCompleted: Boolean, title: String, onDismiss: () -> Unit) {
    // With isSyncing false nothing is drawn, whatever isSyncCompleted says; for example (true,
    // false) shows the spinner and (true, true) shows the tick with OK.
    if (!isSyncing) return
    // Back or an outside tap calls onDismiss even during the spinner phase.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold, color = textPrimary) },
        text = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // OK exists only once the sync is complete, so before that the only ways out are
                // back, an outside tap or the caller.
                if (isSyncCompleted) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = successGreen, modifier = Modifier.size(28.dp))
                    Text("Sync complete", color = successGreen, fontWeight = FontWeight.SemiBold)
                } else {
                    CircularProgressIndicator(color = brandBlue, modifier = Modifier.size(28.dp))
                    Text("Fetching the latest orders...", color = textPrimary)
                }
            }
        },
        confirmButton = { if (isSyncCompleted) TextButton(onClick = onDismiss) { Text("OK") } }
    )
}
