/*
 * Gson writes this as a device token registration body.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * deviceType defaults to "android" unless given.
 */
data class RegisterDeviceTokenRequest(
    @SerializedName("device_token") val deviceToken: String,
    @SerializedName("device_type") val deviceType: String = "android"
)
