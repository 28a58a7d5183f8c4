/*
 * Holds one app-wide lock flag and its dialog texts as Compose state, so any composable that reads
 * them, such as RenewalExpiredDialog, recomposes when triggerLock fires.
 */
package com.galrira.bakerymaster.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Set when the backend answers 403 for an expired renewal or a locked unit. Nothing clears it:
 * the app stays covered by RenewalExpiredDialog until it is restarted against an active account.
 */
object AccountLockState {
    var isLocked by mutableStateOf(false)
        private set
    var lockTitle by mutableStateOf("")
        private set
    var lockMessage by mutableStateOf("")
        private set
    var adminPhone by mutableStateOf("")
        private set

    fun triggerLock(
        title: String = "Renewal Expired · Contact Admin",
        message: String = "Your annual software subscription has expired or this enterprise account is temporarily locked by Super Admin. Please contact admin to renew.",
        adminPhone: String = "5550000000"
    ) {
        lockTitle = title
        lockMessage = message
        this.adminPhone = adminPhone
        // Set last, so a reader that sees the lock already finds the new texts; a second call only
        // overwrites them.
        isLocked = true
    }
}
