/*
 * Declares what a sales-channel module must implement; the constant is the action key that callers
 * pass to createObject to obtain one.
 */
package br.com.mibevel.saleschannel.manager

import android.content.Context
import android.content.Intent
import br.com.mibevel.saleschannel.model.SalesChannelSimple

interface SalesChannelManager {
    companion object {
        const val CREATE_SALES_CHANNEL_MANAGER = "CreateSalesChannelManager"
    }

    fun hasSalesChannel(): Boolean
    fun getSelectedSalesChannel(): SalesChannelSimple?
    fun openSalesChannel(context: Context, intent: Intent)
    fun logoffSalesChannel(context: Context)
}
