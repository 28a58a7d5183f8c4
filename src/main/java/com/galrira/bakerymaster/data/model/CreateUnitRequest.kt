/*
 * Holds the fields for creating a unit. Gson writes each property to JSON under its annotated key.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only username and name have no default. gstEnabled is an Int that starts at 1, not a Boolean.
 * mappedKitchenId and taggedKitchenIds stay null unless the caller passes them.
 */
data class CreateUnitRequest(
    @SerializedName("action")              val action: String = "create",
    @SerializedName("username")            val username: String,
    @SerializedName("name")                val name: String,
    @SerializedName("role")                val role: String = "shop",
    @SerializedName("production_type")     val productionType: String = "bakery",
    @SerializedName("phone")               val phone: String = "",
    @SerializedName("address")             val address: String = "",
    @SerializedName("gstin")               val gstin: String = "",
    @SerializedName("gst_enabled")         val gstEnabled: Int = 1,
    @SerializedName("password")            val password: String = "",
    @SerializedName("mapped_kitchen_id")   val mappedKitchenId: Int? = null,
    @SerializedName("tagged_kitchen_ids")  val taggedKitchenIds: List<Int>? = null
)
