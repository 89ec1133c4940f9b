/*
 * Builds the intent that opens the order detail screen. It passes either a whole order serialized
 * to JSON or only a numeric order id.
 */
package br.com.mibevel.orders.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.utils.RedirectSimpleController

import com.google.gson.Gson

open class OrderDetailController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, OrderDetailActivity::class.java)
        // An Order is sent as a JSON string and an Int as the id extra. Any other param, null
        // included, gives an intent with neither extra, and the detail screen then finishes at
        // once.
        if (param is Order) {
            intent.putExtra(OrderDetailActivity.ORDER_EXTRA, Gson().toJson(param))
        } else if (param is Int) {
            intent.putExtra(OrderDetailActivity.ORDER_ID_EXTRA, param)
        }
        return intent
    }

}
