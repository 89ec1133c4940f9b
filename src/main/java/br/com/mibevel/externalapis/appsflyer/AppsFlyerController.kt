/*
 * Plugs AppsFlyer into two lookup schemes: as a controller it answers only the
 * CreateExternalApisController action by returning itself, and as an external API controller it
 * reports whether AppsFlyer is configured and builds the API object. Both isEnabled and create
 * read the appsFlyerKey from StoreConfig on every call. create does not check the key itself;
 * isEnabled is the only check.
 */
package br.com.mibevel.externalapis.appsflyer

import android.content.Context
import android.text.TextUtils

import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

class AppsFlyerController : ControllerInterface, ExternalApisController {

    override fun hasAction(action: String): Boolean {
        return (action == "CreateExternalApisController")
    }

    override fun createObject(action: String, data: Any?): Any? {
        // Any other action yields null.
        return when (action) {
            "CreateExternalApisController" -> this
            else -> null
        }
    }

    /**
     * No actions are handled, so every call reports false.
     */
    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        return when (action) {
            else -> false
        }
    }

    override fun requirePermissions(): List<String> {
        return emptyList()
    }

    override fun isEnabled(): Boolean {
        // An unset (null) or empty key disables the integration.
        return !TextUtils.isEmpty(
                StoreConfig.getInstance(MibevelApplication.getInstance())
                        .getConfigurationKey(ConfigurationEnum.appsFlyerKey))
    }

    override fun create(): ExternalApisInterface {
        // The application instance fills both of the first two parameters.
        return AppsFlyerApi(
                MibevelApplication.getInstance(),
                MibevelApplication.getInstance(),
                StoreConfig.getInstance(MibevelApplication.getInstance())
                        .getConfigurationKey(ConfigurationEnum.appsFlyerKey))
    }
}
