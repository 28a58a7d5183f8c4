/*
 * Draws a blocking alert from AccountLockState, with a lock icon, the title, the message and the
 * admin phone.
 */
package com.galrira.bakerymaster.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.galrira.bakerymaster.ui.theme.dangerRed
import com.galrira.bakerymaster.ui.theme.textPrimary
import com.galrira.bakerymaster.ui.theme.textSecondary

/**
 * Covers every screen while AccountLockState is locked. It has no button and ignores back and
 * outside taps, so it can't be dismissed.
 */
@Composable
fun RenewalExpiredDialog() {
    // Reading the state here makes this recompose when triggerLock flips the flag; nothing is
    // drawn while unlocked.
    if (!AccountLockState.isLocked) return
    // AlertDialog requires a confirm slot, so an empty one is passed below; the empty dismiss
    // callback matches the properties.
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        icon = { Icon(Icons.Default.Lock, contentDescription = null, tint = dangerRed) },
        title = { Text(AccountLockState.lockTitle, fontWeight = FontWeight.Bold, color = textPrimary) },
        text = {
            Column {
                Text(AccountLockState.lockMessage, color = textSecondary)
                Spacer(Modifier.height(12.dp))
                // The phone comes from the last triggerLock call.
                Text("Admin: ${AccountLockState.adminPhone}", fontWeight = FontWeight.Bold, color = textPrimary)
            }
        },
        confirmButton = {}
    )
}
