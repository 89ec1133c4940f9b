/*
 * A subclass becomes a redirect target by building one intent in createRedirectIntent, which each
 * redirect launches, plainly or for a result under the caller's request code. It has no controller
 * role, is always enabled and shows no badge.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.Observable

abstract class RedirectSimpleInterface : RedirectInterface {

  override fun redirect(context: Context, param: Any?) {
    context.startActivity(createRedirectIntent(context, param))
  }

  override fun redirect(activity: Activity, code: Int, param: Any?) {
    activity.startActivityForResult(createRedirectIntent(activity, param), code)
  }

  override fun isEnabled() = true

  override fun getBadgeCount() = 0

  override fun getBadgeObservable(): Observable<*>? = null

  protected abstract fun createRedirectIntent(context: Context, param: Any?): Intent

}
