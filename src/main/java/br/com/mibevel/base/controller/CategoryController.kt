/*
 * Opens CategoryActivity. When the param is a Category, it is serialized to JSON with Gson and
 * passed under CategoryActivity.SUBCATEGORY; any other param gives an intent with no extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.provider.model.Category
import br.com.mibevel.redirect.utils.RedirectSimpleController
import com.google.gson.Gson

@Keep
open class CategoryController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CategoryActivity::class.java)
        if(param is Category){
            intent.putExtra(CategoryActivity.SUBCATEGORY, Gson().toJson(param))
        }
        return intent
    }
}
