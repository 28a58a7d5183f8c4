/*
 * Request body that sets the default price of one item, keyed by its id.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class UpdatePriceRequest(
    @SerializedName("item_id") val itemId: Int,
    @SerializedName("default_price") val defaultPrice: Double
)
