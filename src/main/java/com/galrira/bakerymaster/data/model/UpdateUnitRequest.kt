/*
 * Gson request body for updating a unit, mapping Kotlin properties to snake_case JSON keys. The
 * action defaults to "update", and unitId, name, phone and address must be given.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * The GST flag gstEnabled is an Int that defaults to 1. The kitchen links are a single nullable id
 * and a nullable list of ids. newPassword defaults to an empty string.
 */
data class UpdateUnitRequest(
    @SerializedName("action") val action: String = "update",
    @SerializedName("unit_id") val unitId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("address") val address: String,
    @SerializedName("gstin") val gstin: String? = null,
    @SerializedName("gst_enabled") val gstEnabled: Int = 1,
    @SerializedName("status") val status: String = "active",
    @SerializedName("production_type") val productionType: String = "bakery",
    @SerializedName("mapped_kitchen_id") val mappedKitchenId: Int? = null,
    @SerializedName("tagged_kitchen_ids") val taggedKitchenIds: List<Int>? = null,
    @SerializedName("new_password") val newPassword: String = "",
)
