package br.com.mibevel.categorypresenter

import br.com.mibevel.provider.model.CategoryTree
import br.com.mibevel.provider.model.MibevelError

/**
 * Holds the result listener for the category tree request.
 */
class CategoryCallback {

    interface CategoryTreeReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: CategoryTree)

    }
}
