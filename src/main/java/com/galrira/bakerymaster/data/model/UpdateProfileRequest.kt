/*
 * Profile edit body with name, phone and address. newPassword defaults to an empty string when the
 * caller gives none.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("address") val address: String,
    @SerializedName("new_password") val newPassword: String = ""
)
