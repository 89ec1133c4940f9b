/*
 * Finds SKUs related by a relation code. It posts a JSON body to the search endpoint and sends the
 * reply to the given observer through SearchRepositoryGetRelatedSkuCallback.
 */
package br.com.mibevel.search.manager

import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SearchRepository : SearchManager {
    companion object {
        private val instance = SearchRepository()
        fun getInstance(): SearchRepository = SearchRepository.instance
    }

    override fun getRelatedSku(relationship: String, callback: ServiceObserver<List<Sku>>?) {
        Service.getInstance().post(
            "$baseUrl/Search/Skus/byrelationcode",
            Gson().toJson(
                AnonymousGetRelatedSku(relationship)
            ),
            SearchRepositoryGetRelatedSkuCallback(callback)
        )
    }

    /**
     * Read on each request, so a host change made by SalesChannelHelper applies to later searches.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url

    /**
     * Serializes as {"Id": relationship}.
     */
    class AnonymousGetRelatedSku(
        @SerializedName("Id")
        val id: String
    )
}
