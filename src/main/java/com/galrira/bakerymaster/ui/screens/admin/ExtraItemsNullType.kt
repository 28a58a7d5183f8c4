/*
 * Gives every lazy-list item a null content type, so all items share one type.
 */
package com.galrira.bakerymaster.ui.screens.admin

/**
 * Yields null for any item, so every item reports the same content type.
 */
object ExtraItemsNullType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
