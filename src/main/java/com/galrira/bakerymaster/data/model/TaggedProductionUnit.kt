package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A kitchen the shop may order from.
 */
data class TaggedProductionUnit(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("production_type") val productionType: String = "bakery"
)
