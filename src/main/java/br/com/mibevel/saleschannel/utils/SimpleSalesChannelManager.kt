/*
 * Lets a concrete sales-channel manager register itself as a controller module. It answers only
 * the create action, by returning itself, which is how SalesChannelController finds it; any other
 * action returns null, and callAction always reports false.
 */
package br.com.mibevel.saleschannel.utils

import android.content.Context
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.saleschannel.manager.SalesChannelManager

abstract class SimpleSalesChannelManager : ControllerInterface, SalesChannelManager {

    override fun hasAction(action: String) = action == SalesChannelManager.CREATE_SALES_CHANNEL_MANAGER

    override fun createObject(action: String, data: Any?) = when (action) {
        SalesChannelManager.CREATE_SALES_CHANNEL_MANAGER -> this
        else -> null
    }

    override fun callAction(action: String, context: Context, data: Any?) = false
}
