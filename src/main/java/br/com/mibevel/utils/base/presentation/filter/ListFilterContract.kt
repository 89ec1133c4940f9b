/*
 * A contract between a list-filtering view and its presenter. The presenter receives the items
 * through init, then search and reset. The view shows the list, an empty state or an autocomplete
 * spinner.
 */
package br.com.mibevel.utils.base.presentation.filter

import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ListFilterContract {

    interface View<T> : LoadingDialogInterface {

        fun showItemList(items: List<T>)

        fun showEmptyItemList()

        fun showAutoCompleteLoading()

        fun dismissAutoCompleteLoading()

    }

    interface Presenter<T> {

        fun init(items: List<T>)

        fun search(query: String, autocomplete: Boolean)

        fun reset()

    }
}
