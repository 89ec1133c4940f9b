/*
 * Drives the search screen. init shows popular or recent searches, search sends short autocomplete
 * requests as the user types, openSearch records the query and opens full results, and
 * openSearchByEan looks up a barcode. Recent queries are kept in shared preferences as a JSON list
 * of at most four, newest first. Only the latest autocomplete observer reaches the view, because
 * earlier ones are flagged as cancelled.
 */
package br.com.mibevel.base.search.presentation.search

import android.content.Context

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJson

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SearchPresenter(val view: SearchContract.View) : SearchContract.Presenter {

    companion object {

        const val KEY_SEARCH_QUERY_CACHE = "cachedList"

        /**
         * Base for autocomplete callbacks; the cancel flag lets a newer request silence an older
         * one whose reply arrives late.
         */
        abstract class SearchObserver : ServiceObserver<SearchResult>(SearchResult::class.java) {
            var cancel = false
        }
    }

    /**
     * Observer of the most recent autocomplete request, or null before the first one.
     */
    var lastSearch: SearchObserver? = null

    override fun init () {
        // The config flag chooses between fetching popular searches, whose observer falls back to
        // recent ones on error, and showing recent searches directly.
        if ( StoreConfig.getBoolean(ConfigurationEnum.showPopularListOnSearch) )
            view.showLoadingDialog()
                    .run { SearchService.getInstance().getPopularSearch( PopularSearchObserver(MutableList::class.java, this@SearchPresenter, this@SearchPresenter)) }
        else showRecentSearch()

    }

    override fun search(query: String) {
        // Queries shorter than three characters send no request and leave the current results on
        // screen.
        if (query.length < 3) return

        // Marks the pending request as stale so its reply is ignored once this one replaces it.
        lastSearch?.let { it.cancel = true }

        lastSearch = object : SearchObserver() {
            override fun onSuccess(result: SearchResult) {
                if (cancel) return
                view.dismissSmallLoading()
                onSearchResult(result)
            }

            override fun onError(error: MibevelError) {
                if (cancel) return
                view.dismissSmallLoading()
                view.showError(error)
            }
        }

        view.showSmallLoading()

        // Autocomplete requests are flagged as such and limited to five results.
        SearchService.getInstance()
                .search(createSearchCriteria(query).apply { this.autoComplete = true
                    this.size = 5
                }, lastSearch!!)
    }

    override fun openSearch(query: String) {
        saveSearchQuery(query)
        view.showSearchResult(createSearchCriteria(query))
    }

    override fun saveSearchQuery(query: String) {
        if (query.isEmpty()) return

        var searches = getLatestSearch()

        val pos = searches.indexOf(query)

        // Prepending shifts every old entry by one, so an earlier copy sits at pos + 1. For
        // example, [a, b, c] with query b becomes [b, a, b, c] and then [b, a, c].
        val newList = mutableListOf(query).apply {
            addAll(searches)
        }

        // Drop the older copy of the query so it only appears once, at the top.
        if (pos in 0..(searches.size - 1)) newList.removeAt(pos + 1)

        // Keeps only the four newest entries.
        while (newList.size > 4) newList.removeAt(4)

        MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance() as Context).edit().apply {
            putJson(KEY_SEARCH_QUERY_CACHE, newList)
            apply()
        }
    }

    override fun openSearchByEan(ean: String) {
        view.showLoadingDialog()
        SearchService.getInstance()
                .search(SearchCriteria().also { it.setEAN(ean) }, SearchByEanObserver(SearchResult::class.java, this, this))
    }

    fun showRecentSearch(){
        view.setRecentSearch(getLatestSearch())
    }

    private fun getLatestSearch(): MutableList<String> {
        return MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance() as Context).run {
            try {
                // A missing key or empty JSON gives null and malformed JSON throws; both end as an
                // empty list.
                Gson().fromJson<MutableList<String>>(getString(KEY_SEARCH_QUERY_CACHE, "") ?: "", object : TypeToken<MutableList<String>>() {}.type)
            } catch (e: java.lang.Exception) {
                null
            }
        } ?: mutableListOf()
    }

    /**
     * Transforms a string query into a search criteria.
     * @param query is the text to search for.
     * @return SearchCriteria based on the string received.
     */
    private fun createSearchCriteria(query: String): SearchCriteria =
            SearchCriteria().apply { this.query = query }

    /**
     * Process the result received from the service.
     * @param result is an object with the response from the service.
     */
    private fun onSearchResult(result: SearchResult) {
        when {
            // Products take priority, then suggestion terms; with neither, an empty product list
            // clears the results.
            !result.products.isNullOrEmpty() -> view.setProducts(result.products ?: emptyList())
            result.terms != null -> view.setSuggestions(result.terms ?: emptyList())
            else -> view.setProducts(result.products ?: emptyList())
        }
    }
}
