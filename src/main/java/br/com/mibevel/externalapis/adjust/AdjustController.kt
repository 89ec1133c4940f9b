/*
 * Registers the Adjust integration with the app's controller system: it answers only the
 * "CreateExternalApisController" action by returning itself, reports itself enabled while
 * AdjustApi.isAvailable holds, and builds an AdjustApi on the application context. It needs no
 * permissions and callAction handles no actions.
 */
package br.com.mibevel.externalapis.adjust

import android.content.Context
import android.support.annotation.Keep

import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.service.MibevelApplication

@Keep
class AdjustController: ControllerInterface, ExternalApisController {

    override fun hasAction(action: String): Boolean {
        return action == "CreateExternalApisController"
    }

    override fun createObject(action: String, data: Any?): Any? {
        if (action == "CreateExternalApisController") {
            return this
        }
        return null
    }

    override fun requirePermissions(): List<String> {
        return emptyList()
    }

    override fun isEnabled(): Boolean {
        return AdjustApi.isAvailable
    }

    override fun create(): ExternalApisInterface = AdjustApi(MibevelApplication.getInstance() as Context)

    override fun callAction(action: String, context: Context, data: Any?): Boolean = false


}
