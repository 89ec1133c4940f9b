/*
 * Filters a stored list in the background through AsyncFilter and drives the view's loading
 * indicator and list or empty states. init stores the source list that every later search filters,
 * and reset shows that list again. A search cancels the filter before it and closes that filter's
 * indicator, then starts a new filter with its own listener. Matching is a case- and
 * accent-insensitive substring test, and ordering uses a separate text per item. Two pieces of
 * state are shared between search and the listener: the last query that found nothing, and the
 * dismiss action of the newest search.
 */
package br.com.mibevel.utils.base.presentation.filter

import br.com.mibevel.utils.data.AsyncFilter
import org.apache.commons.lang3.StringUtils

abstract class ListFilterPresenter<T>(protected val view: ListFilterContract.View<T>) : ListFilterContract.Presenter<T> {

    protected abstract fun getItemTextToCompare(item: T): String
    protected abstract fun getItemTextToOrder(item: T): String

    private var filter: AsyncFilter<T>? = null
    private var items: List<T> = emptyList()

    // Last query with no results; longer queries starting with it are skipped
    private var firstQueryNotSuccessful = ""

    // Closes the indicator opened by the search that is still running, if any
    private var dismissRunningLoading: (() -> Unit)? = null

    override fun init(items: List<T>) {
        this.items = items
        if (items.isEmpty()) {
            view.showEmptyItemList()
        } else {
            view.showItemList(items)
        }
    }

    override fun search(query: String, autocomplete: Boolean) {
        // The skip works because a longer query that starts with a failed one can only match fewer
        // items. For example, if "abc" found nothing, then "abcd" returns here at once, while
        // "abx" and "ab" still run.
        if (firstQueryNotSuccessful.isNotEmpty() && query.length >= firstQueryNotSuccessful.length) {
            if (query.startsWith(firstQueryNotSuccessful)) {
                return
            }
        }

        val dismissLoading: () -> Unit = {
            if (autocomplete) {
                view.dismissAutoCompleteLoading()
            } else {
                view.dismissLoadingDialog()
            }
        }

        // Closes the previous search's indicator before this search opens its own, so only one
        // indicator stays open.
        dismissRunningLoading?.invoke()
        dismissRunningLoading = dismissLoading

        if (autocomplete) {
            view.showAutoCompleteLoading()
        } else {
            view.showLoadingDialog()
        }

        try {
            // Cancels the earlier filter so its work stops, and any exception from the cancel is
            // ignored.
            filter?.cancel(true)
        } catch (e: Exception) {
        }

        // The query is normalized once here rather than once for each item in accept.
        val convertedQuery = convertAccents(query).toLowerCase()

        // The listener keeps the original query, which is the value stored on an empty result, and
        // this search's own dismiss action.
        filter = AsyncFilter(createReturn(query, dismissLoading))
        filter?.setFilter(object : AsyncFilter.Filter<T> {
            override fun accept(obj: T): Boolean {
                val convertedItemText = convertAccents(getItemTextToCompare(obj)).toLowerCase()
                return convertedItemText.contains(convertedQuery)
            }
        })
        filter?.setOrder(object : Comparator<T> {
            override fun compare(o1: T, o2: T): Int {
                // Order texts are compared as raw strings, without the accent and case folding
                // used for matching.
                return getItemTextToOrder(o1).compareTo(getItemTextToOrder(o2))
            }
        })
        filter?.setOrigin(items)
        filter?.execute()
    }

    override fun reset() {
        firstQueryNotSuccessful = ""
        if (items.isEmpty()) {
            view.showEmptyItemList()
        } else {
            view.showItemList(items)
        }
    }

    private fun createReturn(query: String, function: () -> Unit): AsyncFilter.Listener<T> {
        return object : AsyncFilter.Listener<T> {
            override fun onFilterFinished(list: List<T>) {
                function()
                // The identity check clears the slot only if no newer search has replaced this
                // one's dismiss action.
                if (dismissRunningLoading === function) {
                    dismissRunningLoading = null
                }
                if (list.isEmpty()) {
                    // Only an empty result stores a query here; any other result clears it.
                    firstQueryNotSuccessful = query
                    view.showEmptyItemList()
                } else {
                    firstQueryNotSuccessful = ""
                    view.showItemList(list)
                }
            }
        }
    }

    private fun convertAccents(string: String): String {
        return StringUtils.stripAccents(string)
    }
}
