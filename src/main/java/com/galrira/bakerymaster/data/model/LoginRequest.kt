/*
 * Gson body for the login call, sent under these two JSON keys.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)
