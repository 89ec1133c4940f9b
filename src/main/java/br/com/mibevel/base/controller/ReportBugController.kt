/*
 * Implements the controller and redirect contracts directly and builds no intent: both redirect
 * overloads only show a ReportBugDialog. The only recognised action is "defaultRedirectObject",
 * for which createObject returns this instance. callAction always answers false, and the badge
 * stays at zero with no observable.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep
import br.com.mibevel.base.dialog.ReportBugDialog
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface
import io.reactivex.Observable

@Keep
open class ReportBugController : ControllerInterface, RedirectInterface {
    override fun hasAction(action: String): Boolean = action == "defaultRedirectObject"

    override fun createObject(action: String, data: Any?): Any? {
        if(action == "defaultRedirectObject"){
            return this
        }
        return null
    }

    override fun redirect(context: Context, param: Any?) {
        ReportBugDialog(context).show()
    }

    /**
     * The request code and param are ignored, and a dialog is shown instead of an activity, so
     * this overload never produces an activity result.
     */
    override fun redirect(activity: Activity, code: Int, param: Any?) {
        ReportBugDialog(activity).show()
    }

    override fun callAction(action: String, context: Context, data: Any?): Boolean = false

    override fun getBadgeCount(): Int = 0

    override fun getBadgeObservable(): Observable<*>? = null

    override fun isEnabled(): Boolean = true
}
