/*
 * Maps a deep-link URI to a navigation chosen by its host, compared case-insensitively. Some hosts
 * go straight to a module through RedirectController. Most build a Redirect, sometimes carrying
 * SearchCriteria, and return whatever RedirectEvaluator gives back. The private builders and
 * getPath shape those Redirects from the URI path and query. Unknown hosts, and links missing a
 * required path or query part, return false.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController

import kotlin.jvm.JvmStatic

object DeepLinkRedirect {
    /**
     * Puts the text in apiQuery and leaves the title unset, unlike createRedirectWithQuery.
     */
    private fun createRedirectWithApiQuery(type: Int, query: String?): Redirect {
        val redirect = Redirect(type)
        val searchCriteria = SearchCriteria()
        searchCriteria.apiQuery = query
        redirect.searchCriteria = searchCriteria
        return redirect
    }

    /**
     * Uses the same text as both the search query and the redirect title.
     */
    private fun createRedirectWithQuery(type: Int, query: String?): Redirect {
        val redirect = Redirect(type)
        val searchCriteria = SearchCriteria()
        searchCriteria.query = query
        redirect.searchCriteria = searchCriteria
        redirect.title = query
        return redirect
    }

    /**
     * Drops the leading slash, so /shoes/men becomes shoes/men. A URI with no segments gives an
     * empty string.
     */
    private fun getPath(uri: Uri): String {
        if (uri.pathSegments.isEmpty()) return ""
        return uri.path.substring(1)
    }

    @JvmStatic
    fun eval(uri: Uri, activity: Activity, code: Int): Boolean {
        // Only the category branch assigns this; every other handled host returns directly.
        var result = false
        val intent = Intent()
        intent.data = uri

        if (uri.host.equals("home", ignoreCase = true)) {
            return true
        } else if (uri.host.equals("product", ignoreCase = true)) {
            RedirectController.redirect(activity, ModuleName.PRODUCT, code, uri)
            return true
        } else if (uri.host.equals("cart", ignoreCase = true)) {
            var cart: Cart? = null
            // Without a path segment, the CART module receives null rather than a Cart.
            if (uri.pathSegments.size >= 1) {
                cart = Cart()
                cart.id = uri.pathSegments[0]
            }
            // This uses the Context overload, so no request code is passed for carts.
            RedirectController.redirect(activity, ModuleName.CART, cart)

            return true
        } else if (uri.host.equals("category", ignoreCase = true)) {
            result = if (uri.pathSegments.isEmpty()) {
                RedirectEvaluator.evaluate(activity, Redirect(11))
            } else {
                // Example: path /shoes with query color=red gives apiQuery shoes?color=red. With
                // no query, the string ends in a bare question mark.
                RedirectEvaluator.evaluate(activity,
                        createRedirectWithApiQuery(1, getPath(uri) + "?" + (uri.query ?: "")))
            }
        } else if (uri.host.equals("collection", ignoreCase = true) || uri.host.equals("brand", ignoreCase = true)) {
            // The link needs either a path or a non-empty query; otherwise nothing is evaluated.
            if (uri.pathSegments.isEmpty() && (uri.query == null || uri.query!!.isEmpty())) {
                return false
            }
            return RedirectEvaluator.evaluate(activity,
                    createRedirectWithApiQuery(2, getPath(uri) + "?" + (uri.query ?: "")))
        } else if (uri.host.equals("search", ignoreCase = true)) {
            if (uri.pathSegments.isEmpty()) {
                return false
            }
            // getPath reads the decoded path, so a link to search/red%20shoes searches for red
            // shoes and uses that text as the title.
            return RedirectEvaluator.evaluate(activity,
                    createRedirectWithQuery(3, getPath(uri)))
        } else if (uri.host.equals("order", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(27))
        } else if (uri.host.equals("profile", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(10))
        } else if (uri.host.equals("map", ignoreCase = true)) {
            // A disabled store-map module rejects the link before any redirect happens.
            if (!RedirectController.isEnabled(activity, ModuleName.STORE_MAP)) {
                return false
            }

            if (uri.pathSegments.isNotEmpty()) {
                try {
                    // A numeric first segment is passed as an Int id. toInt throws on anything
                    // else, and the catch lets control fall through to the plain redirect below.
                    RedirectController.redirect(activity, ModuleName.STORE_MAP, uri.pathSegments[0].toInt() as Any)
                    return true
                } catch (e: Exception) {
                    // not a valid id: the module is enabled (checked above),
                    // so just open what's configured as store map module
                }
            }

            RedirectController.redirect(activity, ModuleName.STORE_MAP)

            return true
        } else if (uri.host.equals("callcenter", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(15))
        } else if (uri.host.equals("messages", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(18))
        } else if (uri.host.equals("page", ignoreCase = true)) {
            if (uri.pathSegments.isEmpty()) {
                return false
            }
            try {
                // toInt throws for a non-numeric segment. The catch swallows the error, so control
                // leaves the if chain.
                return RedirectEvaluator.evaluate(activity,
                        Redirect(21).apply { customPageId = uri.pathSegments[0].toInt() })
            } catch (exception: Exception) {
                // not a numeric page id
            }
        } else if (uri.host.equals("userratings", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(28))
        } else if (uri.host.equals("technicalassistance", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(31))
        } else if (uri.host.equals("rewardprogram", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(32))
        } else if (uri.host.equals("faq", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(37))
        } else if (uri.host.equals("incidents", ignoreCase = true)) {
            return RedirectEvaluator.evaluate(activity, Redirect(38))
        }
        // Unknown hosts, and page links whose id is not numeric, reach this point with result
        // still false.
        return result
    }
}
