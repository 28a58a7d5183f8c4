/*
 * Describes one line of a kitchen order as Gson maps it from snake_case JSON keys, with each
 * property bound through @SerializedName so the Kotlin names can differ from the wire names.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only fulfilledQuantity and productionNotes are var, so they are the two fields code can change
 * on an existing instance; the rest stay fixed once built, and sortOrder is the only one typed to
 * allow null.
 */
data class KitchenOrderItem(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("item_id")
    val itemId: Int = 0,

    @SerializedName("item_name")
    val itemName: String = "",

    @SerializedName("unit")
    val unit: String = "pcs",

    @SerializedName("unit_price")
    val unitPrice: Double = 0.0,

    @SerializedName("total_price")
    val totalPrice: Double = 0.0,

    @SerializedName("gst_percent")
    val gstPercent: Double = 5.0,

    @SerializedName("quantity")
    val quantity: Double = 0.0,

    @SerializedName("fulfilled_quantity")
    var fulfilledQuantity: Double = 0.0,

    @SerializedName("production_notes")
    var productionNotes: String = "",

    @SerializedName("variance_quantity")
    val varianceQuantity: Double = 0.0,

    @SerializedName("added_by_kitchen")
    val addedByKitchen: Int = 0,

    @SerializedName("sort_order")
    val sortOrder: Int? = 0,

    // The shop's own remark on this line; the kitchen's note field never repeats it.
    @SerializedName("waiter_note")
    val waiterNote: String = ""
)
