/*
 * Gson body naming the one notification to mark as read.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class MarkReadRequest(
    @SerializedName("notification_id") val notificationId: Int
)
