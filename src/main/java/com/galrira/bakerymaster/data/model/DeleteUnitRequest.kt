/*
 * Request body that names its target by unit_id under the plain delete action.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class DeleteUnitRequest(
    @SerializedName("action")
    val action: String = "delete",
    @SerializedName("unit_id")
    val unitId: Int
)
