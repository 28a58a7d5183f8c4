/*
 * Turns a lazy-list index into that BakeryItem's key by applying the supplied key function to
 * items at that index.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.BakeryItem

/**
 * Maps a lazy-list index to the key of that item. The index must be valid for items.
 */
class ItemsPriceManagerItemKeyLookup(
    private val key: Function1<BakeryItem, Any>,
    private val items: List<BakeryItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
