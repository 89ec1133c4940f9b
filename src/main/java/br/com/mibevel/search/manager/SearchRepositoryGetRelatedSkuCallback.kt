/*
 * Adapts the service callback to the optional observer. On success the raw response string is
 * passed on unparsed, and errors go to onError; with a null observer both are dropped.
 */
package br.com.mibevel.search.manager

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.ServiceCallback

class SearchRepositoryGetRelatedSkuCallback(private val callback: ServiceObserver<List<Sku>>?) : ServiceCallback {
    override fun returnSuccess(stringReturn: String) {
        callback?.returnSuccess(stringReturn)
    }

    override fun returnError(error: MibevelError) {
        callback?.onError(error)
    }
}
