/*
 * Builds a plain intent to the order list screen and ignores whatever param is passed.
 */
package br.com.mibevel.orders.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class OrderListController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?) = Intent(context, OrderListActivity::class.java)
}
