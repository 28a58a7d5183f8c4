/*
 * Maps a JSON lock state through Gson names; every field has a default, so absent keys leave it
 * unlocked with null texts.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class LockoutInfo(
    @SerializedName("is_locked")
    val isLocked: Boolean = false,
    @SerializedName("lock_title")
    val lockTitle: String? = null,
    @SerializedName("lock_message")
    val lockMessage: String? = null,
    @SerializedName("admin_phone")
    val adminPhone: String? = null
)
