/*
 * Request body that names its target by id under the plain delete action.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeleteStaffRequest(
    @SerializedName("action")
    val action: String = "delete",
    @SerializedName("id")
    val id: Int
)
