/*
 * Turns an index into the key computed by key for the unit string there.
 */
package com.galrira.bakerymaster.ui.screens.admin

class UnitItemsKey(private val key: (item: String) -> Any, private val items: List<String>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
