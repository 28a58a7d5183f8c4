/*
 * Turns a per-category key function into an index-based one by applying it to items[index].
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.Category

class ItemsPriceManagerCategoryKeyLookup(
    private val key: Function1<Category, Any>,
    private val items: List<Category>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
