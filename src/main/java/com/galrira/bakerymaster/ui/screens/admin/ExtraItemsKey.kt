/*
 * Turns an index into the key computed by key for the ExtraDefinition at that index.
 */
package com.galrira.bakerymaster.ui.screens.admin

class ExtraItemsKey(private val key: (item: ExtraDefinition) -> Any, private val items: List<ExtraDefinition>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
