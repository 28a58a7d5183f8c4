/*
 * Turns a per-category content-type function into an index-based one by applying it to
 * items[index]; an out-of-range index throws.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.Category

class ItemsPriceManagerCategoryTypeLookup(
    private val contentType: Function1<Category, Any?>,
    private val items: List<Category>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
