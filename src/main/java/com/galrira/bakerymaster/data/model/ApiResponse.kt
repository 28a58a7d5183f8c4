package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Generic Wrappers ─────────────────────────────────────────────────────────

data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("data") val data: T? = null
)
