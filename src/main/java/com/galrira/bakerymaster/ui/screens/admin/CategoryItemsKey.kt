/*
 * Turns a list index into the key that key gives for the category at that index.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.Category

class CategoryItemsKey(private val key: (item: Category) -> Any, private val items: List<Category>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
