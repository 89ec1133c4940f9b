/*
 * Turns an app-link URI into a product redirect. Only paths whose second segment is p are handled,
 * and the first segment becomes the product id sent to the PRODUCT module.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.net.Uri

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController

import kotlin.jvm.JvmStatic

object AppLinkRedirect {

    @JvmStatic
    fun eval(data: Uri, activity: Activity, code: Int): Boolean {
        val segments = data.pathSegments
        // Example: path /123/p gives product id 123, while /123 alone returns false.
        if (segments.size < 2) return false

        val productId = segments[0]
        val type = segments[1]

        if (type == "p") {
            val searchCriteria = SearchCriteria()
            searchCriteria.productId = productId
            RedirectController.redirect(activity, ModuleName.PRODUCT, code, searchCriteria)
            return true
        }

        return false
    }

}
