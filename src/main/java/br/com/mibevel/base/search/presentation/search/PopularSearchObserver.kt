/*
 * Receives the popular-search reply requested by the presenter's init, closes the loading dialog
 * and shows that list, or falls back to the stored recent searches when the service fails.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class PopularSearchObserver(c: Class<*>?, private val presenter: SearchPresenter, presenter1: SearchPresenter) : ServiceObserver<Any>(c) {

    override fun onSuccess(result: Any) {
        val searches = result as MutableList<String>
        presenter.view.dismissLoadingDialog()
        presenter.view.setPopularSearch(searches)
    }

    override fun onError(error: MibevelError) {
        presenter.view.dismissLoadingDialog()
        presenter.showRecentSearch()
    }

}
