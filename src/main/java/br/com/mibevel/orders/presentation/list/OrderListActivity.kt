/*
 * Shows the user's orders in tabs, one ViewPager page per tab, each page holding a paginated
 * RecyclerView, a swipe-to-refresh, a loading view and a placeholder. The presenter sends results
 * back by tab index through the View methods, and user actions go to it the same way. Per-tab
 * state lives in the parallel lists tabsContent and tabsCanLoadMore, indexed by tab position.
 * setTabs must run before any other per-tab call, because it creates those entries. Pages are
 * found again by a view tag equal to their tab index.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.manageSwipeRefresh
import br.com.mibevel.utils.ui.extensions.setPagination
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import kotlinx.android.synthetic.main.activity_order_list.*
import kotlinx.android.synthetic.main.page_order_list.view.*

class OrderListActivity : MibevelBaseActivity(), OrderListContract.View, OrderListAdapter.Listener {
	
	companion object {
		/**
		 * Request codes tell apart returns from the login and document screens in onActivityResult
		 * and the download permission answer in onRequestPermissionsResult.
		 */
		const val REQUEST_LOGIN = 872
		const val REQUEST_EDIT_DOCUMENT = 845
		const val REQUEST_PERMISSION = 7254
	}
	
	// The presenter is built with this activity as its view and is told about every tab change,
	// reload and page request.
	protected var presenter: OrderListContract.Presenter = OrderListPresenter(this)
	// The permission result for a download started in printInvoice is passed back to this object
	// in onRequestPermissionsResult.
	private val downloader = BankSlipDownload(this, this, this)
	
	// The pager reads tabsContent only when it asks for pages or a count, after construction, so
	// declaring it below is fine.
	private val adapter = object : PagerAdapter() {
		override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
		
		override fun instantiateItem(container: ViewGroup, position: Int): Any {
			val view = LayoutInflater.from(this@OrderListActivity).inflate(R.layout.page_order_list, container, false)
			
			val list = view.order_list_list
			val swipe = view.order_list_swipe
			
			list.manageSwipeRefresh(swipe)
			// Pagination passes this page's position as the tab index to canLoadMore and loadMore.
			list.setPagination(3, { canLoadMore(position) }, { loadMore(position) })
			
			list.layoutManager = LinearLayoutManager(list.context)
			// The adapter gets the tab's list from tabsContent; addOrderItems and clearOrderList
			// change tabsContent[tab] and then only notify this adapter.
			list.adapter = OrderListAdapter(list.context, this@OrderListActivity).apply { orders = tabsContent[position] }
			swipe.setOnRefreshListener {
				// The spinner stops at once, so the swipe shows no reload progress.
				swipe.isRefreshing = false
				presenter.reload(position)
			}
			
			// getChild finds this page by its tag, since the pager's child order does not follow
			// tab positions.
			view.tag = position
			container.addView(view)
			return view
		}
		
		override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
		
		// The count changes only in setTabs, which then calls notifyDataSetChanged.
		override fun getCount() = tabsContent.size
	}
	// Index i in both lists is tab i. tabsCanLoadMore starts as true and is then set by the
	// presenter.
	private val tabsContent = mutableListOf<MutableList<Order>>()
	private val tabsCanLoadMore = mutableListOf<Boolean>()
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_order_list)
		
		setDisplayHomeAsUpEnabled(true)
		setTitle(R.string.title_my_orders)
		
		order_list_pager.adapter = adapter
		order_list_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabReselected(tab: TabLayout.Tab?) {
			}
			
			override fun onTabUnselected(tab: TabLayout.Tab?) {
			}
			
			override fun onTabSelected(tab: TabLayout.Tab?) {
				// Setting the page fires onPageSelected, which selects the tab again. Selecting a
				// tab that is already selected does not call onTabSelected, so the loop stops.
				order_list_pager.currentItem = order_list_tabs.selectedTabPosition
			}
		})
		order_list_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {
			}
			
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			}
			
			override fun onPageSelected(position: Int) {
				order_list_tabs.getTabAt(position)?.select()
				presenter.onTabSelected(position)
			}
		})
		
		presenter.init()
	}
	
	// Only the download request is handled here; the grant results are not passed to the
	// downloader.
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		when (requestCode) {
			REQUEST_PERMISSION -> {
				downloader.onPermissionResult()
			}
			else -> {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults)
			}
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			// resultCode is ignored, so the current tab reloads whether or not login finished.
			REQUEST_LOGIN -> presenter.reload(order_list_pager.currentItem)
			REQUEST_EDIT_DOCUMENT -> presenter.reload(order_list_pager.currentItem)
			else -> super.onActivityResult(requestCode, resultCode, data)
		}
	}
	
	override fun onResume() {
		super.onResume()
		ExternalApis.initialize(this)
		ExternalApis.sendScreen(this, getString(R.string.screen_name_orders))
	}
	
	override fun onPause() {
		ExternalApis.dispose(this)
		super.onPause()
	}
	
	// Calling this more than once would append more tabs and more per-tab entries.
	override fun setTabs(tabs: List<String>) {
		tabs.forEach {
			order_list_tabs.addTab(order_list_tabs.newTab().apply { text = it })
			tabsContent.add(mutableListOf())
			tabsCanLoadMore.add(true)
		}
		
		// With zero or one tab, the tab strip is hidden.
		if (tabs.size <= 1) {
			gone(order_list_tabs)
		} else {
			order_list_tabs.adjustTabsToFitWidth()
		}
		
		adapter.notifyDataSetChanged()
		
		// The page already on screen had no page change, so the presenter is told about it here.
		presenter.onTabSelected(order_list_pager.currentItem)
	}
	
	override fun showEmptyList(tab: Int) {
		// The page may not be attached to the pager yet; try again later
		if (!hasChild(tab)) {
			toolbar.post {
				showEmptyList(tab)
			}
			return
		}
		
		val placeholder = getChildPlaceholder(tab)
		// Refresh stays on here so an empty list can be pulled to retry; the login and document
		// states turn it off.
		getChildSwipe(tab).isEnabled = true
		getChildList(tab)?.let { gone(it) }
		visible(placeholder)
		
		placeholder.setImageDrawable(ContextCompat.getDrawable(this@OrderListActivity, R.drawable.base_placeholder_delivery))
		placeholder.setTitle(R.string.empty_order_list)
		placeholder.setButtonText(null)
	}
	
	override fun showRequireLogin(tab: Int) {
		// Reposts until the page becomes a pager child, as in showEmptyList.
		if (!hasChild(tab)) {
			toolbar.post {
				showRequireLogin(tab)
			}
			return
		}
		
		val placeholder = getChildPlaceholder(tab)
		getChildSwipe(tab).isEnabled = false
		getChildList(tab)?.let { gone(it) }
		visible(placeholder)
		
		placeholder.setImageDrawable(ContextCompat.getDrawable(this@OrderListActivity, R.drawable.base_placeholder_profile))
		placeholder.setTitle(R.string.require_login_to_see_order_list)
		placeholder.setButtonText(R.string.do_login_now)
		placeholder.setButtonOnClickListener(View.OnClickListener {
			openLoginActivity()
		})
	}
	
	override fun showRequireDocument(tab: Int) {
		if (!hasChild(tab)) {
			toolbar.post {
				showRequireDocument(tab)
			}
			return
		}
		
		val placeholder = getChildPlaceholder(tab)
		getChildSwipe(tab).isEnabled = false
		getChildList(tab)?.let { gone(it) }
		visible(placeholder)
		
		placeholder.setImageDrawable(ContextCompat.getDrawable(this@OrderListActivity, R.drawable.base_placeholder_profile))
		placeholder.setTitle(R.string.require_document_to_see_order_list)
		placeholder.setButtonText(R.string.register_document)
		placeholder.setButtonOnClickListener(View.OnClickListener {
			openEditClientActivity()
		})
	}
	
	override fun addOrderItems(tab: Int, orders: List<Order>) {
		// For example, 10 orders plus 5 new ones gives 15, so the inserted range starts at 10 with
		// a count of 5.
		tabsContent[tab].addAll(orders)
		getChildList(tab)!!.let {
			(it.adapter as OrderListAdapter).notifyItemRangeInserted(tabsContent[tab].size - orders.size, orders.size)
		}
		
		// Hides the loading view shown by loadMore.
		gone(getChildLoading(tab))
		gone(getChildPlaceholder(tab))
		getChildList(tab)?.let { visible(it) }
		getChildSwipe(tab).isEnabled = true
	}
	
	override fun setCanLoadMore(tab: Int, enabled: Boolean) {
		tabsCanLoadMore[tab] = enabled
	}
	
	override fun dismissLoadingMore(tab: Int) {
		gone(getChildLoading(tab))
	}
	
	override fun clearOrderList(tab: Int) {
		tabsContent[tab].clear()
		// If the page is not attached, the data is still cleared, but no adapter is notified.
		getChildList(tab)?.adapter?.notifyDataSetChanged()
	}
	
	override fun onItemClick(order: Order) {
		RedirectController.redirect(this@OrderListActivity, ModuleName.ORDER, order)
	}
	
	override fun printInvoice(order: Order) {
		downloader.download(order, REQUEST_PERMISSION)
	}
	
	override fun trackCodeButton(order: Order) {
		// Only the first package's tracking URL is used. With no packages or an empty URL, nothing
		// happens.
		if (order.packages?.isNotEmpty() == true) {
			val url = order.packages!![0].trackingUrl
			if (!url.isNullOrEmpty()) {
				RedirectController.redirect(this, ModuleName.BROWSER, Uri.parse(url))
			}
		}
	}
	
	private fun canLoadMore(tab: Int): Boolean {
		return tabsCanLoadMore[tab]
	}
	
	private fun loadMore(tab: Int) {
		// The loading view stays on screen until addOrderItems or dismissLoadingMore hides it.
		visible(getChildLoading(tab))
		presenter.loadMore(tab)
	}
	
	private fun openLoginActivity() {
		RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN)
	}
	
	private fun openEditClientActivity() {
		RedirectController.redirect(this, ModuleName.EDIT_CLIENT, REQUEST_EDIT_DOCUMENT)
	}
	
	private fun getChildList(tab: Int): RecyclerView? {
		val list = getChild(tab) ?: return null
		return list.findViewById(R.id.order_list_list)
	}
	
	private fun getChildLoading(tab: Int): View {
		// These getters use !!, so they throw if the tab's page is not a pager child; callers must
		// check hasChild first.
		return getChild(tab)!!.findViewById(R.id.order_list_loading)
	}
	
	private fun getChildPlaceholder(tab: Int): MibevelPlaceHolder {
		return getChild(tab)!!.findViewById(R.id.order_list_placeholder)
	}
	
	private fun getChildSwipe(tab: Int): View {
		return getChild(tab)!!.findViewById(R.id.order_list_swipe)
	}
	
	private fun gone(view: View) = view.gone()
	
	private fun visible(view: View) = view.visible()
	
	private fun hasChild(tab: Int): Boolean {
		return getChild(tab) != null
	}
	
	private fun getChild(tab: Int): View? {
		// Scans only the pages the pager holds now and returns the first one tagged with this tab,
		// or null if none is.
		return (0 until order_list_pager.childCount)
				.map { order_list_pager.getChildAt(it) }
				.firstOrNull { it.tag == tab }
	}
}
