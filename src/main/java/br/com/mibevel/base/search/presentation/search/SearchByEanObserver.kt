/*
 * Handles the barcode lookup started by openSearchByEan: after closing the loading dialog it opens
 * the first product returned, reports not found when the product list is null or empty, and shows
 * the service error on failure.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver

class SearchByEanObserver(c: Class<*>?, private val presenter: SearchPresenter, presenter1: SearchPresenter) : ServiceObserver<Any>(c) {

    override fun onSuccess(result: Any) {
        val searchResult = result as SearchResult
        presenter.view.dismissLoadingDialog()
        if (searchResult.products.isNullOrEmpty())
            presenter.view.showProductNotFoundError()
        else presenter.view.openProduct(searchResult.products!![0])
    }

    override fun onError(error: MibevelError) {
        presenter.view.dismissLoadingDialog()
        presenter.view.showError(error)
    }

}
