/*
 * Wraps app content in a full-screen box that polls the server for unread notifications and
 * overlays a sliding banner for new ones. One long-lived effect loops every three seconds while a
 * session is logged in. A 403 reply is turned into an account lock through AccountLockState. A
 * successful reply yields at most one not-yet-seen notification per round, which gets a sound, a
 * system notification, the banner and a background mark-read call. The banner state is shared by
 * the poll loop, a six-second auto-dismiss effect and two tap handlers, and any of them can clear
 * it.
 */
package com.galrira.bakerymaster.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.AppNotification
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun RealtimeNotificationBanner(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Remembered so the SessionManager is built once per composition rather than on every
    // recomposition; the loop asks it for the login flag each round.
    val sessionManager = remember { SessionManager(context) }
    val scope = rememberCoroutineScope()
    // Holds the single notification on screen, and every write to it recomposes the overlay.
    var activeBannerNotification by remember { mutableStateOf<AppNotification?>(null) }
    // A plain set, not state, so adding an id causes no recomposition. It keeps an id from being
    // bannered twice while the server may still list it as unread, and it is lost when this
    // composable leaves the composition.
    val seenNotificationIds = remember { mutableSetOf<Int>() }

    // The login flag is read on every round, so polling starts after a sign-in and pauses after
    // a sign-out, without a recomposition.
    LaunchedEffect(Unit) {
        while (true) {
            // When logged out, the round waits and skips straight to the next one without calling
            // the API, using the same 3-second interval as a normal round.
            if (!sessionManager.isLoggedIn()) { delay(3000L); continue }
            try {
                // A fresh client and service are built on every round.
                val api = RetrofitClient(context).getApiService()
                val response = api.getNotifications(unreadOnly = 1)
                
                // A 403 response means the account is locked
                if (response.code() == 403) {
                    // The error body is read once into a string. When there is no body the string
                    // is empty, fromJson returns null and the defaults below stand.
                    val rawErr = response.errorBody()?.string() ?: ""
                    // These defaults apply when the body has no "data" object or lacks a field,
                    // and each field is overridden independently of the others.
                    var parsedTitle = "Renewal Expired · Contact Admin"
                    var parsedMsg = "Your annual software subscription has expired or this enterprise account is temporarily locked by Super Admin. Please contact admin to renew."
                    var parsedPhone = "5550100000"
                    
                    // If parsing throws partway, for example on a non-object body or a field that
                    // can't be read as a string, fields already assigned keep their parsed values
                    // and the rest keep their defaults.
                    try {
                        val json = com.google.gson.Gson().fromJson(rawErr, com.google.gson.JsonObject::class.java)
                        if (json != null && json.has("data") && json.get("data").isJsonObject) {
                            val d = json.getAsJsonObject("data")
                            parsedTitle = d.get("lock_title")?.asString ?: parsedTitle
                            parsedMsg = d.get("lock_message")?.asString ?: parsedMsg
                            parsedPhone = d.get("admin_phone")?.asString ?: parsedPhone
                        }
                    } catch (_: Exception) {}
                    
                    // This runs on every 403 round, so while the account stays locked the lock is
                    // triggered again every 3 seconds.
                    com.galrira.bakerymaster.ui.common.AccountLockState.triggerLock(
                        title = parsedTitle,
                        message = parsedMsg,
                        adminPhone = parsedPhone
                    )
                } else if (response.isSuccessful && response.body()?.success == true) {
                    // A missing body or data yields an empty list, so the round shows nothing.
                    val notifications = response.body()?.data?.notifications ?: emptyList()
                    // Example: the server returns ids 5, 7 and 9, and 5 was seen earlier, so
                    // newNotifs holds 7 and 9. Id 7 is shown now, and 9 is shown on a later round
                    // if the server still lists it.
                    val newNotifs = notifications.filter { it.id !in seenNotificationIds }
                    
                    if (newNotifs.isNotEmpty()) {
                        // Display only the first unseen notification
                        val latest = newNotifs.first()
                        // The id is recorded before any network call, so it won't be bannered
                        // again in this composition even if the mark-read request fails.
                        seenNotificationIds.add(latest.id)
                        
                        // Play standard sound & status bar alert
                        NotificationHelper.playNotificationSound(context)
                        NotificationHelper.showSystemNotification(context, latest.title, latest.message, latest.id)
                        
                        // Set active visual banner floaty notification
                        activeBannerNotification = latest
                        
                        // Mark it as read in server immediately in background
                        launch {
                            // This runs as a child of the effect's coroutine, so the poll loop
                            // does not wait on the request, and any failure is ignored.
                            try {
                                api.markNotificationRead(com.galrira.bakerymaster.data.model.MarkReadRequest(latest.id))
                            } catch (_: Exception) {}
                        }
                    }
                }
            } catch (_: Exception) {}
            // Rounds that hit an error also reach this line, because the outer catch absorbs them,
            // so the loop keeps running for as long as it is composed.
            delay(3000L) // Syncs notifications every 3 seconds
        }
    }

    // Auto-dismiss floaty banner after 6 seconds
    LaunchedEffect(activeBannerNotification) {
        // Keyed on the banner value, so a newer notification cancels the pending delay and starts
        // a fresh one. For example, A shown at 0 s and B at 3 s means B stays until 9 s. A manual
        // dismiss changes the key to null and cancels the timer.
        if (activeBannerNotification != null) {
            delay(6000L)
            activeBannerNotification = null
        }
    }

    // Children are drawn in order, so the banner sits above the content and the dialog sits above
    // both.
    Box(modifier = Modifier.fillMaxSize()) {
        // Main layout content
        content()
        
        // Floaty Banner Overlay
        AnimatedVisibility(
            visible = activeBannerNotification != null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 16.dp, end = 16.dp, top = 40.dp),
            enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
        ) {
            // Copied to a local because a delegated state var can't be smart-cast to non-null.
            val notif = activeBannerNotification
            if (notif != null) {
                // Tapping anywhere on the card clears the state, just like the close button does.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { activeBannerNotification = null },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = brandBlueDeep),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(14.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Surface(
                            modifier = Modifier.size(40.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = brandAmber
                        ) {
                            Icon(Icons.Default.Notifications, contentDescription = null, tint = Color.White, modifier = Modifier.padding(8.dp))
                        }
                        Spacer(Modifier.width(12.dp))
                        // Weight 1f gives the text the width left between the icon and the close
                        // button, so long text wraps instead of pushing the button off the card.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = notif.title,
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            // The message is capped at two lines so a long body can't stretch the
                            // banner down the screen.
                            Text(
                                text = notif.message,
                                color = brandCyanLight,
                                fontSize = 12.sp,
                                maxLines = 2
                            )
                        }
                        // Clearing the state starts the slide-up exit and cancels the auto-dismiss
                        // timer.
                        IconButton(
                            onClick = { activeBannerNotification = null },
                            modifier = Modifier.size(28.dp),
                            content = { Icon(Icons.Default.Close, contentDescription = "Dismiss", tint = brandCyanLight) }
                        )
                    }
                }
            }
        }

        // Renewal Expired Overlay Modal
        RenewalExpiredDialog()
    }
}
