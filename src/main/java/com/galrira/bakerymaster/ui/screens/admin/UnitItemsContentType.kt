/*
 * Turns an index into the content type contentType gives for the unit string there.
 */
package com.galrira.bakerymaster.ui.screens.admin

class UnitItemsContentType(private val contentType: (item: String) -> Any?, private val items: List<String>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
