/*
 * Turns a list index into the content type that contentType gives for the category at that index.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.Category

class CategoryItemsContentType(private val contentType: (item: Category) -> Any?, private val items: List<Category>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
