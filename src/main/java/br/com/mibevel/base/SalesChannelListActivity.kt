/*
 * Shows the configured sales channels grouped into tabs, with one pager page per tab, and lets the
 * user pick one. onCreate sets the title, keeps the tab strip and the pager in step both ways, and
 * shows a loading dialog. With both location permissions it waits for the first location, or 10
 * seconds, before calling loadChannels; without them it loads at once. loadChannels fills the
 * shared channels list, sorts each group by distance or by name, and then updateViews builds the
 * tabs and attaches the pager adapter that reads the same list. Picking a channel clears the cart,
 * then either closes the screen with RESULT_OK or opens a login screen, and a successful login
 * also closes it.
 */
package br.com.mibevel.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.mibevel.base.adapter.SalesChannelAdapter
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.saleschannel.utils.SalesChannelHelper
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.MyLocation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.PermissionHelper

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_sales_channel_list.*

class SalesChannelListActivity : MibevelBaseActivity(), SalesChannelAdapter.Listener {

    // Holds one group per distinct tab, in order of first appearance; tab positions and pager page
    // positions both index into this list, so they must stay aligned.
    private val channels: MutableList<SalesChannels> = mutableListOf()
    // Stops loadChannels from running twice when both the location callback and the 10-second
    // fallback fire.
    private var channelsLoaded: Boolean = false

    // Holds a tab name and the channels under it; the list is mutable because loadChannels appends
    // to it and sorts it in place.
    data class SalesChannels(val name: String, val list: MutableList<SalesChannel> = mutableListOf())

    companion object {
        private const val REQUEST_LOGIN_SALES_CHANNEL = 3574

        /**
         * Returns false only when setSalesChannel reports REQUIRE_LOGIN, after starting the login
         * screen for a result with code; any other outcome evaluates Redirect(9) and returns true.
         */
        fun onSelectSalesChannel(activity: Activity, channel: SalesChannel, code: Int): Boolean {
            if (SalesChannelHelper.setSalesChannel(activity, channel) == SalesChannelHelper.SalesChannelSuccess.REQUIRE_LOGIN) {
                activity.startActivityForResult(Intent(activity, LoginSaleChannelActivity::class.java), code)
            } else {
                RedirectEvaluator.evaluate(activity, Redirect(9))
                return true
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sales_channel_list)

        setDisplayHomeAsUpEnabled(true)


        // Round-trips the raw configuration value through Gson to convert it into
        // SalesChannelConfig; if that conversion or its button is null, the title falls back to
        // label_enter.
        title = Gson().fromJson(Gson().toJson(StoreConfig.getInstance(this@SalesChannelListActivity).getConfiguration(ConfigurationEnum.SalesChannelConfig)), SalesChannelConfig::class.java)?.button
            ?: getString(R.string.label_enter)

        sales_channel_list_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Nothing
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                sales_channel_list_pager?.currentItem = sales_channel_list_tabs.selectedTabPosition
            }
        })
        sales_channel_list_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Nothing
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Nothing
            }

            override fun onPageSelected(position: Int) {
                sales_channel_list_tabs?.getTabAt(position)?.select()
            }
        })
        // The dialog stays up until loadChannels dismisses it.
        showLoadingDialog()

        if (PermissionHelper.checkPermission(this@SalesChannelListActivity, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionHelper.checkPermission(this@SalesChannelListActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Only the first callback loads; later ones see channelsLoaded and do nothing. The
            // location argument is ignored because loadChannels reads MyLocation directly.
            MyLocation.registerForRealLocation(object : MyLocation.Listener {
                override fun onLocation(location: Location?) {
                    if (!channelsLoaded) {
                        loadChannels()
                    }
                }
            })
            // Fallback for when no location arrives within 10000 ms; whether distances are then
            // used depends on MyLocation.isRealLocation().
            Handler().postDelayed({
                if (!channelsLoaded) {
                    loadChannels()
                }
            }, 10000)
        } else {
            loadChannels()
        }

    }

    // Only a successful login closes this list; a cancelled login leaves it open so another
    // channel can be picked.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_LOGIN_SALES_CHANNEL -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSelectSalesChannel(channel: SalesChannel) {
        // The cart is cleared before the switch is attempted, even if login is then required and
        // later cancelled.
        getCartManager().clearCart()

        // True means no login was needed, so the screen closes now; otherwise onActivityResult
        // handles the login outcome.
        if (onSelectSalesChannel(this, channel, REQUEST_LOGIN_SALES_CHANNEL)) {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    private fun getCartManager(): CartRepository {
        return CartManager
    }


    // Missing configuration gives an empty list, which yields no tabs and a pager with zero pages.
    private fun loadChannels() {
        // Set first so that a later location callback or timeout skips reloading.
        channelsLoaded = true
        (StoreConfig.getInstance(this).getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)?.salesChannels
            ?: mutableListOf()).let {
            channels.clear()
            val channelsKeys = mutableListOf<String>()

            // Sorting by tab in descending order means groups are created in that order, e.g. tabs
            // B, A, B sort to B, B, A and give groups [B, A].
            if (it.size > 1) {
                it.sortWith(TabDescendingComparator())
            }

            it.forEach {
                // Loop through all sales channels and separate by tag/tab
                var indexOf = channelsKeys.indexOf(it.tab)
                // For a new tab, a key and a group are added together so channelsKeys and channels
                // keep the same indexes, and indexOf then points at the new group.
                if (indexOf < 0) {
                    channelsKeys.add(it.tab)
                    channels.add(SalesChannels(it.tab))
                    indexOf = channelsKeys.size - 1
                }
                channels[indexOf].list.add(it)
            }

            // Distances are used only if at least one channel in any group has a location and the
            // device location is real; otherwise every group is sorted by name.
            if (channels.any { it.list.any { it.location != null } } && MyLocation.isRealLocation()) {
                channels.forEach { salesChannels ->
                    salesChannels.list.forEach {
                        // Stores the distance on each channel so DistanceComparator can read it
                        // during the sort.
                        it.distanceToDevice = MyLocation.getDistanceTo(it.location)
                    }
                    if (salesChannels.list.size > 1) {
                        salesChannels.list.sortWith(DistanceComparator())
                    }
                }
            } else {
                channels.forEach { salesChannels ->
                    if (salesChannels.list.size > 1) {
                        salesChannels.list.sortWith(DefaultOrderComparator())
                    }
                }
            }

            updateViews()
            dismissLoadingDialog()
        }
    }

    private fun updateViews() {
        // With zero or one group the tab strip is hidden, but a single group still gets its tab
        // and its page.
        if (channels.size <= 1) {
            sales_channel_list_tabs.gone()
        }
        channels.forEach {
            sales_channel_list_tabs.newTab().apply {
                text = it.name
                sales_channel_list_tabs.addTab(this)
            }
        }
        if (channels.size > 0) {
            sales_channel_list_tabs.adjustTabsToFitWidth()
        }
        // Attaching the adapter and notifying it makes the pager read getCount from the now-filled
        // channels.
        sales_channel_list_pager.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // Each page gets its own RecyclerView over channels[position].list, with this activity as
    // listener, so taps reach onSelectSalesChannel.
    private val adapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@SalesChannelListActivity).inflate(R.layout.page_sales_channel_list, container, false)
            view.findViewById<RecyclerView>(R.id.sales_channel_list).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = SalesChannelAdapter(channels[position].list, this@SalesChannelListActivity)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The page view itself is the key object returned by instantiateItem, which is why
            // isViewFromObject compares the two directly.
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return channels.size
        }
    }
}
