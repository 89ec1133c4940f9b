/*
 * Forwards each sales-channel call to the manager that the sales-channel module registers with
 * Controller, and looks that manager up again on every call. When no module or matching object is
 * found, the calls do nothing, hasSalesChannel returns false and getSelectedSalesChannel returns
 * null.
 */
package br.com.mibevel.saleschannel.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.saleschannel.manager.SalesChannelManager
import br.com.mibevel.saleschannel.model.SalesChannelSimple

object SalesChannelController : SalesChannelManager {

    override fun hasSalesChannel(): Boolean = getManager()?.hasSalesChannel() == true

    override fun getSelectedSalesChannel(): SalesChannelSimple? = getManager()?.getSelectedSalesChannel()

    override fun openSalesChannel(context: Context, intent: Intent) {
        getManager()?.openSalesChannel(context, intent)
    }

    override fun logoffSalesChannel(context: Context) {
        getManager()?.logoffSalesChannel(context)
    }

    /**
     * Asks the module for an object under the create action with no data, and the safe cast turns
     * any other result into null.
     */
    private fun getManager(): SalesChannelManager? {
        return Controller.getModuleInterface(
                ModuleName.SALES_CHANNEL
        )?.createObject(
                SalesChannelManager.CREATE_SALES_CHANNEL_MANAGER,
                null
        ) as? SalesChannelManager
    }
}
