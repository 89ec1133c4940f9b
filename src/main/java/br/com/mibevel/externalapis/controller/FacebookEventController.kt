/*
 * Decides whether Facebook event logging is available and builds the API object for it, both from
 * the facebookId stored in StoreConfig. It requests no runtime permissions, and the application
 * context is fetched lazily through WeakLazy on first use.
 */
package br.com.mibevel.externalapis.controller

import android.content.Context
import android.text.TextUtils

import br.com.mibevel.externalapis.apis.FacebookEventsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

class FacebookEventController : ExternalApisController {

    private val context: Context by WeakLazy { MibevelApplication.getInstance() as Context }

    override fun requirePermissions(): List<String> {
        return emptyList()
    }

    override fun isEnabled(): Boolean {
        // A null or empty facebookId turns the integration off.
        return !TextUtils.isEmpty(
                StoreConfig.getInstance(context).getConfigurationKey(ConfigurationEnum.facebookId))
    }

    override fun create(): ExternalApisInterface {
        // The id is read again here rather than cached, so the current configuration is used.
        return FacebookEventsApi(
                context,
                StoreConfig.getInstance(context).getConfigurationKey(ConfigurationEnum.facebookId))
    }
}
