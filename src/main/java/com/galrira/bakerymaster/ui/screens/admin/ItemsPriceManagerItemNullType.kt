/*
 * Supplies the content type for item rows in the lazy list. It ignores its argument and returns
 * null, so every row shares one type.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.BakeryItem

/**
 * Always returns null, so every item entry reports the same content type.
 */
object ItemsPriceManagerItemNullType : Function1<BakeryItem?, Nothing?> {

    override fun invoke(it: BakeryItem?): Nothing? {
        return null
    }
}
