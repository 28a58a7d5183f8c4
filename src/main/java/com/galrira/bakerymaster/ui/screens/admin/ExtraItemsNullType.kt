package com.galrira.bakerymaster.ui.screens.admin

/**
 * Yields null for any item, so every item maps to the same value.
 */
object ExtraItemsDefaultKey : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
