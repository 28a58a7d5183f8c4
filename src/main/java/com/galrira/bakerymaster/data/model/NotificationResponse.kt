/*
 * Notification list reply; with the key absent, the list stays empty.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
    @SerializedName("notifications") val notifications: List<AppNotification> = emptyList()
)
