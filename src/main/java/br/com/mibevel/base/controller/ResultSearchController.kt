/*
 * Builds the ResultSearchActivity intent by turning the param into a title, a header type and a
 * Redirect JSON. Redirect and RedirectWithCustomString params mark the header as a category
 * source. String and SearchCriteria params are wrapped in a fresh Redirect and marked as a search
 * source. Any other param gives an intent with no extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.R
import br.com.mibevel.base.ResultSearchActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import com.google.gson.Gson

@Keep
open class ResultSearchController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, ResultSearchActivity::class.java)
        if (param is Redirect) {
            // The category title is always the fixed products label here, whatever the Redirect
            // holds; the Redirect's own title goes to TITLE.
            intent.putExtra(ResultSearchActivity.TITLE_CATEGORY, context.getString(R.string.label_products))
            intent.putExtra(ResultSearchActivity.TYPE_HEADER_TEXT, ResultSearchActivity.TYPE_SOURCE_CATEGORY)
            intent.putExtra(ResultSearchActivity.TITLE, param.title)
            intent.putExtra(ResultSearchActivity.REDIRECT, Gson().toJson(param))
        }
        else if (param is RedirectWithCustomString) {
            // A null or empty custom string skips both the category title and the header type, so
            // only TITLE and REDIRECT are set.
            if(param.string.isNullOrEmpty().not()){
                intent.putExtra(ResultSearchActivity.TITLE_CATEGORY, param.string)
                intent.putExtra(ResultSearchActivity.TYPE_HEADER_TEXT, ResultSearchActivity.TYPE_SOURCE_CATEGORY)
            }
            intent.putExtra(ResultSearchActivity.TITLE, param.redirect.title)
            intent.putExtra(ResultSearchActivity.REDIRECT, Gson().toJson(param.redirect))
        } else if (param is String) {
            // A plain query becomes a Redirect whose criteria hold only that query; for example,
            // "shoes" gives TITLE "shoes" and a REDIRECT JSON whose criteria query is "shoes".
            val redirect = Redirect()
            val criteria = SearchCriteria()
            criteria.query = param
            redirect.searchCriteria = criteria
            intent.putExtra(ResultSearchActivity.TITLE, param)
            intent.putExtra(ResultSearchActivity.REDIRECT, Gson().toJson(redirect))
            intent.putExtra(ResultSearchActivity.TYPE_HEADER_TEXT, ResultSearchActivity.TYPE_SOURCE_SEARCH)
        }
        else if(param is SearchCriteria) {
            val redirect = Redirect()
            redirect.searchCriteria = param
            // A SearchCriteria with a null query leaves TITLE null while the criteria still travel
            // inside REDIRECT.
            intent.putExtra(ResultSearchActivity.TITLE, param.query)
            intent.putJsonExtra(ResultSearchActivity.REDIRECT, redirect)
            intent.putExtra(ResultSearchActivity.TYPE_HEADER_TEXT, ResultSearchActivity.TYPE_SOURCE_SEARCH)
        }

        return intent
    }
}
