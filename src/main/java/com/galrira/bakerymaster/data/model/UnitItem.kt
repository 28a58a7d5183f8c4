package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A unit login (shop, production kitchen or admin) as the units directory and the item catalogue
 * list it.
 */
data class UnitItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("role") val role: String = "shop",
    @SerializedName("production_type") val productionType: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("gstin") val gstin: String? = null,
    @SerializedName("gst_enabled") val gstEnabled: Int = 1,
    @SerializedName("status") val status: String = "active",
    @SerializedName("mapped_kitchen_id") val mappedKitchenId: Int? = null,
    @SerializedName("tagged_kitchen_ids") val taggedKitchenIds: List<Int> = emptyList()
)
