/*
 * Carries one notification record, mapping each property to its snake_case JSON key for Gson.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Lacking a no-arg constructor, Gson skips these defaults, so an absent key leaves null, 0 or
 * false.
 */
data class AppNotification(
    @SerializedName("id") val id: Int,
    @SerializedName("business_id") val businessId: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("type") val type: String,
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
)
