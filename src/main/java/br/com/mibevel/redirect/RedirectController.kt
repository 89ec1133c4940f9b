/*
 * Resolves a module's redirect handler and forwards calls to it. Every method asks Controller for
 * the module's interface, has it create the object keyed by
 * RedirectInterface.DEFAULT_REDIRECT_OBJECT, and safe-casts the result. When the module is absent
 * or the object is not a RedirectInterface, calls fall back to false, 0, null or doing nothing. No
 * state is kept, so each call repeats the lookup.
 */
package br.com.mibevel.redirect

import android.app.Activity
import android.content.Context

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.Observable

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object RedirectController {

    /**
     * The return inside run leaves the whole function when a handler exists, so the false below is
     * reached only when the lookup or cast yields null.
     */
    @JvmStatic
    fun isEnabled(context: Context, module: ModuleName): Boolean {
        (Controller.getModuleInterface(module)
                ?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)
                ?.run { return isEnabled() }

        return false
    }

    @JvmStatic
    @JvmOverloads
    fun redirect(context: Context, module: ModuleName, param: Any? = null) {
        (Controller.getModuleInterface(module)
                ?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)
                ?.let { it.redirect(context, param) }
    }

    fun getRedirect(module: ModuleName): RedirectInterface? =
        Controller.getModuleInterface(module)?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface

    @JvmStatic
    fun getBadgeCount(context: Context, module: ModuleName): Int {
        // The elvis operator turns a missing module or handler into a count of 0.
        return (Controller.getModuleInterface(module)
                ?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.getBadgeCount()
            ?: 0
    }

    @JvmStatic
    fun getBadgeObservable(context: Context, module: ModuleName): Observable<*>? {
        return (Controller.getModuleInterface(module)
                ?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)?.getBadgeObservable()
    }

    @JvmStatic
    @JvmOverloads
    fun redirect(activity: Activity, module: ModuleName, code: Int, param: Any? = null) {
        (Controller.getModuleInterface(module)
                ?.createObject(RedirectInterface.DEFAULT_REDIRECT_OBJECT, null) as? RedirectInterface)
                ?.let { it.redirect(activity, code, param) }
    }

}
