package com.galrira.bakerymaster.data.model

// ======================== LOCAL (In-Memory) ========================

data class CartItem(
    val item: BakeryItem,
    var quantity: Double = 1.0
) {
    // Rounded to two decimal places
    val totalPrice: Double
        get() = Math.round(quantity * item.defaultPrice * 100.0) / 100.0
}
