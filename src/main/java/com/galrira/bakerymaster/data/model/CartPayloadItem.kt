package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// --- Cart payload ---

data class CartPayloadItem(
    @SerializedName("item_id")  val itemId: Int,
    @SerializedName("quantity") val quantity: Double
)
