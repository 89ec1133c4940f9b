/*
 * Base screen for picking one item from a list carried in the launching Intent, with a toolbar
 * search field and optional voice input. Subclasses supply the adapter, the presenter, the list
 * extraction and the result Intent. The activity forwards queries to the presenter, which calls
 * the View methods to show items, the empty placeholder or the loading bar. Tapping an item
 * returns the subclass's Intent with RESULT_OK and closes the screen; collapsing the search, or a
 * missing list, also closes it.
 */
package br.com.mibevel.utils.base.presentation.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar

import br.com.mibevel.utils.base.R
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import java.util.Locale

abstract class ListFilterActivity<T> : MibevelBaseActivity(),
    ListFilterContract.View<T>,
    ListFilterAdapter.Listener<T> {

    private var loading: ProgressBar? = null
    private var placeHolder: MibevelPlaceHolder? = null
    private var recycler: RecyclerView? = null
    private var search: SearchViewToolbarTint? = null
    /**
     * Created on first access, which happens in onCreate when the adapter is attached to the
     * recycler.
     */
    private val adapter by lazy { createAdapter() }
    /**
     * createPresenter runs while the base class is being constructed, before onCreate and before
     * the subclass's own initializers, so it must not rely on either.
     */
    private var presenter: ListFilterContract.Presenter<T> = createPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_filter)

        setDisplayHomeAsUpEnabled(true)
        title = " "

        this.recycler = findViewById(R.id.list_filter_list)
        this.loading = findViewById(R.id.list_filter_list_loading)
        this.placeHolder = findViewById(R.id.list_filter_empty_list)

        this.recycler?.run {
            adapter = this@ListFilterActivity.adapter
            layoutManager = LinearLayoutManager(this@ListFilterActivity.context)
        }

        // If the subclass finds no list in the Intent, the screen finishes and the presenter is
        // never initialized.
        getList(intent)?.let {
            presenter.init(it)
        } ?: this@ListFilterActivity.finish()

    }

    override fun onPause() {
        KeyboardHelper.hide(this, toolbar)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_filter, menu)

        val action = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search))
                .apply {
                    // The search starts expanded. Collapsing it ends the activity, and returning
                    // false stops the collapse itself.
                    expand()
                    setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                        override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                            this@ListFilterActivity.finish()
                            return false
                        }

                        override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                            return true
                        }

                    })

                    setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            // Submitting passes false as the second search argument and hides the
                            // keyboard; typing passes true.
                            presenter.search(query ?: "", false)
                            KeyboardHelper.hide(context, toolbar)
                            return true
                        }

                        override fun onQueryTextChange(newText: String?): Boolean {
                            when {
                                // Typing searches only from three characters on, and clearing the
                                // field resets the presenter. For example, "ab" is ignored and
                                // "abc" starts a search.
                                newText?.length ?: 0 >= 3 -> presenter.search(newText ?: "", true)
                                newText?.length ?: 0 == 0 -> presenter.reset()
                            }
                            return true
                        }
                    })
                }

        search = action

        // Without voice search the mic item is hidden; otherwise it is tinted through
        // tintNavigationIcon and starts speech recognition when tapped.
        if (!hasVoiceSearch()) {
            menu?.findItem(R.id.voice_search)?.isVisible = false
        } else {
            menu?.findItem(R.id.voice_search)?.run {
                tintNavigationIcon(this)
                setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        startVoiceRecognize()
                        return true
                    }
                })
            }
        }

        return true
    }

    private fun startVoiceRecognize() {
        // Builds the speech recognition request, asking for free-form speech in the device's
        // default language with the voice hint as the prompt.
        val intent = Intent("android.speech.action.RECOGNIZE_SPEECH")
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
        intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag())
        intent.putExtra("android.speech.extra.PROMPT", getVoiceSearchHint())
        // Any exception from starting the request, such as no app handling it, is caught and
        // nothing happens.
        try {
            startActivityForResult(intent, REQUEST_VOICE_RECOGNIZE)
        } catch (e: Exception) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_VOICE_RECOGNIZE -> {
                if (resultCode == Activity.RESULT_OK && data != null &&
                    data.hasExtra(RecognizerIntent.EXTRA_RESULTS)
                ) {
                    val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                    // Only the first result is used. It is set in the search field without
                    // submitting, so the typed-search rule in onQueryTextChange applies to it.
                    if (result == null || result.isEmpty()) return

                    search?.view?.setQuery(result[0], false)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showItemList(items: List<T>) {
        adapter.setItems(items)
        // Showing items and showing the empty state switch the placeholder and the list in
        // opposite directions.
        placeHolder?.gone()
        recycler?.visible()
    }

    override fun showEmptyItemList() {
        placeHolder?.visible()
        recycler?.gone()
    }

    override fun showAutoCompleteLoading() {
        loading?.visible()
    }

    override fun dismissAutoCompleteLoading() {
        loading?.gone()
    }

    override fun onItemClick(item: T) {
        setResult(Activity.RESULT_OK, onSelectItem(item))
        finish()
    }

    protected abstract fun createAdapter(): ListFilterAdapter<T>

    protected abstract fun createPresenter(): ListFilterContract.Presenter<T>

    protected abstract fun hasVoiceSearch(): Boolean

    protected abstract fun onSelectItem(item: T): Intent

    protected abstract fun getList(intent: Intent): List<T>?

    protected fun getVoiceSearchHint(): String {
        return getString(R.string.list_filter_voice_hint)
    }

    companion object {
        private const val REQUEST_VOICE_RECOGNIZE = 243
    }
}
