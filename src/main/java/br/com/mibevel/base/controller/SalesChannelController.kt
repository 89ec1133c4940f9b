/*
 * Answers sales-channel questions from stored data: whether the store configuration lists any
 * channels, which channel is saved, and where opening one leads. A saved channel sends the user to
 * the home module with the caller's intent. Without one, the start screen is launched with the
 * same extras and data. Logging off only shows a confirmation dialog.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import br.com.mibevel.base.SalesChannelStartActivity
import br.com.mibevel.base.dialog.ConfirmExitSalesChannelDialog
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.model.SalesChannelSimple
import br.com.mibevel.saleschannel.utils.SalesChannelHelper
import br.com.mibevel.saleschannel.utils.SimpleSalesChannelManager
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

@Keep
open class SalesChannelController : SimpleSalesChannelManager() {

    override fun hasSalesChannel(): Boolean {
        val configurationSalesChannels = StoreConfig.getInstance(context).getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)

        // False when the configuration, its channel list or the list's contents are missing, so
        // one entry is enough for true.
        return configurationSalesChannels != null && configurationSalesChannels.salesChannels != null && !configurationSalesChannels.salesChannels.isEmpty()
    }

    override fun getSelectedSalesChannel(): SalesChannelSimple? {
        val salesChannelSelect = SalesChannelHelper.getSalesChannel(context)

        return if (salesChannelSelect != null) {
            // A null name, icon or address becomes an empty string, so the returned object holds
            // no nulls.
            return SalesChannelSimple(salesChannelSelect.name ?: "", salesChannelSelect.icon
                    ?: "", salesChannelSelect.address ?: "")
        } else {
            null
        }
    }

    override fun openSalesChannel(context: Context, intent: Intent) {
        val salesChannelSelect = SalesChannelHelper.getSalesChannel(context)
        if (salesChannelSelect != null) {
            SalesChannelHelper.setSalesChannel(context, salesChannelSelect)
            RedirectController.redirect(context, ModuleName.HOME, intent)
        } else {
            val newIntent = Intent(context, SalesChannelStartActivity::class.java)
            // Extras and data are copied so the start screen receives what the original intent
            // carried.
            newIntent.putExtras(intent)
            newIntent.data = intent.data
            context.startActivity(newIntent)
        }
    }


    override fun logoffSalesChannel(context: Context) {
        ConfirmExitSalesChannelDialog(context).show()
    }

    /**
     * Read again on every access from the application singleton. Only the two methods without a
     * Context parameter use it.
     */
    private val context: Context
        get() = MibevelApplication.getInstance() as Context

}
