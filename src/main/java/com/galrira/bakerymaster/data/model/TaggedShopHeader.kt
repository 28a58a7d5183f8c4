package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * A shop column of the baking matrix; id matches ShopBreakdownItem.shopId.
 */
data class TaggedShopHeader(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
)
