package br.com.mibevel.redirect.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.saleschannel.controller.SalesChannelController

import kotlin.jvm.JvmOverloads

object RedirectEvaluator {

  const val SCREEN_TITLE = "ScreenTitleExtra"

  /**
   * Check if a specific [Redirect] is enabled, "enabled" in this context means
   * the redirect option must be displayed to the user.
   *
   * ### Note ###
   * Any [Redirect] with [Redirect.type] `8`, `22` and `23` is always enabled,
   * and type `26` is enabled only when there is a sales channel.
   *
   * For any other type this method will call `isEnabled` from [RedirectInterface]
   * of the registered module, or return false if there is none.
   *
   * @param [redirect] the [Redirect] to be evaluated
   * @return [Boolean] true if is enabled, false otherwise.
   */
  fun isEnabled(context: Context, redirect: Redirect?): Boolean {
    if (redirect == null) return false
    // Types 8, 22 and 23 are forced on. 22 and 23 have no module mapping, so the module lookup
    // would always report them disabled.
    return when (redirect.type) {
      8 -> true
      22, 23 -> true
      // Kept in step with evaluate, which logs off the sales channel only when one exists.
      26 -> SalesChannelController.hasSalesChannel()
      else -> getModuleInterface(redirect)?.isEnabled() ?: false
    }
  }

  private fun evaluate(context: Context, redirect: RedirectInterface?, param: Any?): Boolean {
    // A null or disabled module interface yields false without redirecting.
    if (redirect?.isEnabled() == true) {
      redirect.redirect(context, param)
      return true
    }
    return false
  }

  private fun callAction(context: Context, module: ModuleName, action: String, param: Any?): Boolean {
    // The && skips callAction when the LOGIN module has no "defaultLogoffAction", returning false.
    return Controller.hasAction(module, action) && Controller.callAction(context, module, action, param)
  }

  /**
   * This method will call `redirect` from [RedirectInterface] of the registered module
   * for this [redirect], or handle the redirect types that need no module.
   *
   * @return [Boolean] true if the redirect was performed, false otherwise.
   */
  @JvmOverloads
  fun evaluate(context: Context, redirect: Redirect, title: String? = null, param: Any? = null): Boolean {
    return when (redirect.type) {
      // Types 3, 4 and 30 go to the RESULT_SEARCH module like 1, 2 and 7, but wrapped with a null
      // custom string instead of the raw redirect.
      3, 4, 30 -> {
        evaluate(context, getModuleInterface(redirect), RedirectWithCustomString(redirect, null))
      }
      22 -> startNotificationSettingsActivity(context)
      23 -> doAppRate(context)
      25 -> callAction(context, ModuleName.LOGIN, "defaultLogoffAction", null)
      26 -> if (SalesChannelController.hasSalesChannel()) {
        SalesChannelController.logoffSalesChannel(context)
        true
      } else false
      else -> {
        evaluate(context, getModuleInterface(redirect), redirect)
      }
    }
  }

  fun getModuleInterface(redirect: Redirect?): RedirectInterface? {
    if (redirect == null) return null

    // Unmapped types, including 22, 23 and 26, give null. A mapped type may still give null if no
    // module is registered for it.
    return when (redirect.type) {
      0 -> ModuleName.PRODUCT
      5 -> ModuleName.CART
      6, 10 -> ModuleName.ORDER
      1, 2, 7, 3, 4, 30 -> ModuleName.RESULT_SEARCH
      8 -> ModuleName.PUSH_IMAGE
      9, 46 -> ModuleName.HOME
      11 -> ModuleName.CATEGORY_TREE
      12 -> ModuleName.SHOPPING_LIST
      14 -> ModuleName.STORE_MAP
      15 -> ModuleName.CALL_CENTER
      16, 39 -> ModuleName.MAGAZINE
      17 -> ModuleName.SETTINGS
      18 -> ModuleName.USER_MESSAGES
      19 -> ModuleName.FAVORITES
      21 -> ModuleName.CUSTOM_PAGE
      24 -> ModuleName.REPORT_BUG
      25 -> ModuleName.LOGIN
      27 -> ModuleName.ORDER_LIST
      28 -> ModuleName.USER_RATINGS
      29 -> ModuleName.BROWSER
      31 -> ModuleName.TECHNICAL_ASSISTANCE
      32, 42 -> ModuleName.USER_POINTS_PROGRAM
      1001 -> ModuleName.SPLASH_SCREEN
      37 -> ModuleName.FREQUENTLY_ASKED_QUESTIONS
      38 -> ModuleName.INCIDENT
      40 -> ModuleName.SAC
      41 -> ModuleName.ALBUM_EVENT
      43 -> ModuleName.PUSH_LIST
      44 -> ModuleName.ALBUM_LOOK_BOOK
      45 -> ModuleName.ALBUM_BROWSER
      47 -> ModuleName.ZEN_DESK_CHAT
      48 -> ModuleName.ZEN_DESK_SUPPORT
      49 -> ModuleName.QR_CODE_SCANNER
      1002 -> ModuleName.LOGIN
      else -> null
    }?.let { RedirectController.getRedirect(it) }

  }

  private fun doAppRate(context: Context): Boolean {
    val packageName = context.packageName
    val uri = Uri.parse("market://details?id=$packageName")
    val intent = Intent(Intent.ACTION_VIEW, uri)

    try {
      context.startActivity(intent)
    } catch (anfe: ActivityNotFoundException) {
      // Falls back to the web store page when nothing handles the market scheme. An exception here
      // is not caught.
      context.startActivity(
          Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
      )
    }

    // True whenever either activity starts.
    return true
  }

  /**
   * Opens the app notification settings screen, or the app details screen on older versions.
   */
  private fun startNotificationSettingsActivity(context: Context): Boolean {
    val intent = Intent()

    // The literal "app_package" and "app_uid" extras are for pre-Oreo settings apps.
    // Settings.EXTRA_APP_PACKAGE is the key read from Oreo on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      intent.run {
        action = "android.settings.APP_NOTIFICATION_SETTINGS"
        putExtra("app_package", context.packageName)
        putExtra("app_uid", context.applicationInfo.uid)
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
      }
    } else {
      intent.run {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        addCategory(Intent.CATEGORY_DEFAULT)
        data = Uri.parse("package:" + context.packageName)
      }
    }

    // Not caught, so a missing settings screen throws to the caller.
    context.startActivity(intent)
    return true
  }
}
