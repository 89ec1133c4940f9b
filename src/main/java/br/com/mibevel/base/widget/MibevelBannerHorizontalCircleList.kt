/*
 * Shows a titled, horizontally scrolling row of banners and passes banner taps on to an outside
 * listener. The adapter is built with this view as its listener, so a tap reaches onBannerClick
 * here and is then forwarded to whatever setListener stored. setListener must be called before the
 * first tap, or reading the lateinit field throws. setBanners fills the title and the adapter, and
 * both setters return this so calls can be chained.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.AdapterBannerHorizontalCircle
import br.com.mibevel.provider.model.BannerList
import br.com.mibevel.provider.model.Redirect

class MibevelBannerHorizontalCircleList(context: Context) : FrameLayout(context), MibevelBannerElement.Listener {

	/**
	 * Lazy, so the adapter exists once the init block assigns it to the RecyclerView, and it gets
	 * this view as its click listener.
	 */
	private val adapter: AdapterBannerHorizontalCircle by lazy { AdapterBannerHorizontalCircle(this) }
	private lateinit var listener: MibevelBannerElement.Listener
	private val title: MibevelTitle by lazy { findViewById<MibevelTitle>(R.id.banner_horizontal_circle_list_title) }

	init {
		View.inflate(context, R.layout.widget_banner_horizontal_circle_list, this)
		val recyclerViewId = R.id.banner_horizontal_circle_list_view

		val recyclerView = findViewById<RecyclerView>(recyclerViewId)
		recyclerView.run {
			layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
			// The qualified this is required because inside run a bare adapter would name the
			// RecyclerView's own adapter property, not this view's field.
			adapter = this@MibevelBannerHorizontalCircleList.adapter
		}
	}

	fun setBanners(banners: BannerList): MibevelBannerHorizontalCircleList {
		title.setText(banners.title)
		adapter.banners = banners.banners
		return this
	}

	fun setListener(listener: MibevelBannerElement.Listener): MibevelBannerHorizontalCircleList {
		this.listener = listener
		return this
	}

	override fun onBannerClick(redirect: Redirect?) {
		// Throws UninitializedPropertyAccessException if setListener was never called, since the
		// field is lateinit.
		listener.onBannerClick(redirect)
	}
}
