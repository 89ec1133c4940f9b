/*
 * Fills the ProductActivity intent from the param type that is passed: search criteria from a
 * Redirect or SearchCriteria, a Product as Gson JSON, a CartItem's real id, or ids read from a Uri
 * path. redirect starts the activity through the base class and then logs an error.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.Keep
import android.util.Log
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.utils.RedirectSimpleController
import com.google.gson.Gson
import java.io.Serializable

@Keep
open class ProductController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, ProductActivity::class.java)
        if(param is Redirect) {
            // A Redirect with null searchCriteria still puts the "SearchProduct" key, holding
            // null.
            intent.putExtra("SearchProduct", param.searchCriteria as Serializable?)
        }
        else if(param is SearchCriteria) {
            intent.putExtra("SearchProduct", param as Serializable)
        }
        else if(param is Product){
            intent.putExtra("Product", Gson().toJson(param))
        }
        else if(param is CartItem){
            intent.putExtra("RealProductId", param.realId)
        }
        else if(param is Uri){
            intent.data = param

            // The path decides the extra: "/id/42" matches "id" in any case, so "42" goes to
            // "RealProductId"; "/p/42" puts "42" in "ProductId"; a one-segment path such as "/42"
            // adds neither and leaves only the data URI.
            if (param.pathSegments.size > 1 && param.pathSegments[0].equals("id", true)) {
                intent.putExtra("RealProductId", param.pathSegments[1])
            } else if (param.pathSegments.size > 1) {
                intent.putExtra("ProductId", param.pathSegments[1])
            }
        }

        return intent
    }

    override fun redirect(context: Context, param: Any?) {
        super.redirect(context, param)
        Log.e(this::class.java.simpleName, "Don't open product without result")
    }
}
