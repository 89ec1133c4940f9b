/*
 * Contract between the search screen and its presenter. The Presenter takes the user's actions
 * (init, typing a query, opening a search, saving a query, looking up an EAN). It answers through
 * the View with recent and popular searches, suggestions, products, a search result or a single
 * product, loading states and errors.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SearchContract {

    interface View : ErrorHandlerInterface, LoadingDialogInterface {

        fun showSmallLoading()

        fun dismissSmallLoading()

        fun setRecentSearch(search: List<String>)

        fun setPopularSearch(search: List<String>)

        fun setProducts(products: List<Product>)

        fun setSuggestions(suggestions: List<String>)

        fun showSearchResult(criteria: SearchCriteria)

        fun openProduct(product: Product)

        fun showProductNotFoundError()

    }

    interface Presenter {

        fun init()

        fun search(query: String)

        fun openSearch(query: String)

        fun saveSearchQuery(query: String)

        fun openSearchByEan(ean: String)

    }
}
