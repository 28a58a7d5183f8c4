/*
 * Wraps three Android notification tasks: registering a high-importance channel, playing the
 * default notification sound, and posting a system notification on that channel.
 */
package com.galrira.bakerymaster.ui.common

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.galrira.bakerymaster.R

/**
 * System side of the live notifications. Every call swallows its errors: the banner and the
 * mark-read call run after these and must not be skipped.
 */
object NotificationHelper {
    const val CHANNEL_ID = "bakery_orders"

    fun createNotificationChannel(context: Context) {
        // Notification channels exist only from Android 8.0; earlier versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            // High importance lets the notification appear as a heads-up; creating a channel id
            // that already exists leaves it in place, so this can run at every start.
            val channel = NotificationChannel(CHANNEL_ID, "Orders & alerts", NotificationManager.IMPORTANCE_HIGH)
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        } catch (_: Exception) {}
    }

    fun playNotificationSound(context: Context) {
        try {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The sound plays apart from any posted notification; a null ringtone is skipped.
            RingtoneManager.getRingtone(context, uri)?.play()
        } catch (_: Exception) {}
    }

    fun showSystemNotification(context: Context, title: String, message: String, id: Int) {
        try {
            // From Android 13, posting needs the POST_NOTIFICATIONS permission to be granted;
            // without it the call returns and shows nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) return
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build()
            // Posting again with the same id replaces the earlier notification; auto-cancel
            // removes it when tapped.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (_: Exception) {}
    }
}
