/*
 * Shows one order's details in a list and lets the user buy its products again or download its
 * bank slip. onCreate reads either the JSON order or the order id from the intent and hands it to
 * the presenter as a string. showOrder, part of the view contract, stores the order that
 * printInvoice later passes to the downloader. Permission results for REQUEST_PERMISSION are
 * routed back to that same downloader. External APIs are initialized and sent the screen name on
 * resume, and disposed on pause.
 */
package br.com.mibevel.orders.presentation.detail

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button

import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone

open class OrderDetailActivity : MibevelBaseActivity(), OrderDetailContract.View, OrderDetailAdapter.Listener {

    /**
     * Set only in showOrder, and printInvoice reads it, so an order must have been shown before a
     * download is requested.
     */
    private lateinit var order: Order
    private val notification by lazy { CartProductActivityHelper.getNotification(this as Activity) }
    /**
     * Created when the activity is constructed, with this activity as its view; it is open so a
     * subclass can supply another presenter.
     */
    protected open var presenter: OrderDetailContract.Presenter = OrderDetailPresenter(this, notification)
    protected lateinit var order_detail_buy_again: Button
    private lateinit var order_detail_list: RecyclerView
    // The activity serves as its own loading dialog and error handler
    private val downloader by lazy {
        BankSlipDownload(this,
                this,
                this
        )
    }

    companion object {
        const val ORDER_EXTRA = "order"
        const val ORDER_ID_EXTRA = "order_id"
        const val REQUEST_PERMISSION = 7254
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setDisplayHomeAsUpEnabled(true)
        // The empty argument fills the title until showOrder sets it again with the order id.
        title = getString(R.string.title_order, "")
        order_detail_buy_again = findViewById(R.id.order_detail_buy_again)
        order_detail_list = findViewById(R.id.order_detail_list)

        // With neither extra there is nothing to load, so the screen closes right away.
        if (intent?.hasExtra(ORDER_EXTRA) == false
                && intent?.hasExtra(ORDER_ID_EXTRA) == false) {
            finish()
            return
        }

        // When both extras are present, the order JSON takes precedence. An id is converted to
        // text, so 42 is passed as "42", and an unreadable value falls back to "0".
        if (intent?.hasExtra(ORDER_EXTRA) == true) {
            presenter.init(intent.getStringExtra(ORDER_EXTRA))
        } else {
            presenter.init(intent.getIntExtra(ORDER_ID_EXTRA, 0).toString())
        }

        // The store configuration can hide the buy-again button, but the click listener below is
        // still attached.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hideBuyAgainInOrders)) {
            order_detail_buy_again.gone()
        }

        order_detail_buy_again.setOnClickListener {
            addAllProductsToCart()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only this activity's own request code is handled here; other codes go to the base
            // class.
            REQUEST_PERMISSION -> downloader.onPermissionResult()
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_order))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun printInvoice() {
        // Uses the same request code that onRequestPermissionsResult matches, so the permission
        // answer comes back to this downloader.
        downloader.download(order, REQUEST_PERMISSION)
    }

    override fun showOrder(order: Order) {
        this.order = order
        title = getString(R.string.title_order, order.orderId)
        // A new layout manager and adapter are created on each call and replace any earlier list,
        // and this activity receives the adapter's events.
        order_detail_list.layoutManager = LinearLayoutManager(order_detail_list.context)
        order_detail_list.adapter = OrderDetailAdapter(order_detail_list.context, order, this)
    }

    private fun addAllProductsToCart() {
        presenter.addAllProductsToCart()
    }
}
