package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A unit in a picker (shops, or kitchens too where staff are listed).
 */
data class ShopBranchItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("role") val role: String? = null
)
