package br.com.mibevel.redirect.interfaces

import android.app.Activity
import android.content.Context

import io.reactivex.Observable

interface RedirectInterface {

    companion object {
        /**
         * Key passed to createObject to get a module's RedirectInterface implementation.
         */
        const val DEFAULT_REDIRECT_OBJECT = "defaultRedirectObject"
    }

    fun isEnabled(): Boolean

    fun getBadgeCount(): Int

    fun getBadgeObservable(): Observable<*>?

    /**
     * Opens the module's screen.
     * @param param optional object handed to the module
     */
    fun redirect(context: Context, param: Any? = null)

    fun redirect(activity: Activity, code: Int, param: Any? = null)

}
