/*
 * Returns null for every input, null included, so every category gets one shared content type.
 */
package com.galrira.bakerymaster.ui.screens.admin

import com.galrira.bakerymaster.data.model.Category

object ItemsPriceManagerCategoryNullType : Function1<Category?, Nothing?> {

    override fun invoke(it: Category?): Nothing? {
        return null
    }
}
