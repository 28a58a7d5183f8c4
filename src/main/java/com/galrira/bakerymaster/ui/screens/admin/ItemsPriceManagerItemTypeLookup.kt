/*
 * Adapts an item-based contentType function to the index-based form a lazy list asks for. It looks
 * the item up in the captured list and passes it on, so an index past the list's end throws.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.BakeryItem

/**
 * Maps a lazy-list index to that item's content type. The index must be within items.
 */
class ItemsPriceManagerItemTypeLookup(
    private val contentType: Function1<BakeryItem, Any?>,
    private val items: List<BakeryItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
