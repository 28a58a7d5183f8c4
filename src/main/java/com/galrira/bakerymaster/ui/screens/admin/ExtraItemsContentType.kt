/*
 * Turns an index into the content type contentType gives for the ExtraDefinition at that index.
 */
package com.galrira.bakerymaster.ui.screens.admin

class ExtraItemsContentType(
    private val contentType: (item: ExtraDefinition) -> Any?,
    private val items: List<ExtraDefinition>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
