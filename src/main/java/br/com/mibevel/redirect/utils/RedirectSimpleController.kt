/*
 * Base for a module that is both a controller and a redirect target: a subclass supplies only
 * createRedirectIntent, and both redirect overloads launch that intent, one plainly and one for a
 * result under the caller's request code. It is always enabled and shows no badge count or badge
 * stream.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.Observable

abstract class RedirectSimpleController : ControllerInterface, RedirectInterface {

  override fun hasAction(action: String) = action == "defaultRedirectObject"

  override fun createObject(action: String, data: Any?): Any? {
    // The matching action yields this instance itself; any other action yields null.
    return if (action == "defaultRedirectObject") this else null
  }

  override fun redirect(context: Context, param: Any?) {
    context.startActivity(createRedirectIntent(context, param))
  }

  override fun redirect(activity: Activity, code: Int, param: Any?) {
    activity.startActivityForResult(createRedirectIntent(activity, param), code)
  }

  override fun callAction(action: String, context: Context, data: Any?): Boolean = false

  override fun isEnabled() = true

  override fun getBadgeCount() = 0

  override fun getBadgeObservable(): Observable<*>? = null

  protected abstract fun createRedirectIntent(context: Context, param: Any?): Intent

}
