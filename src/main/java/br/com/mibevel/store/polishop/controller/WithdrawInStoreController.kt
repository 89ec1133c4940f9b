/*
 * Builds the intent that opens WithdrawInStoreActivity and passes freight data serialized to JSON
 * with Gson. A Freight goes under the "freight" extra and a FreightBySeller under
 * "MultipleSellers". A Pair may supply either one or both, by position.
 */
package br.com.mibevel.store.polishop.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.store.polishop.legacy.WithdrawInStoreActivity

import com.google.gson.Gson

@Keep
open class WithdrawInStoreController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, WithdrawInStoreActivity::class.java)
        if (param is Freight) {
            intent.putExtra("freight", Gson().toJson(param))
        } else if (param is FreightBySeller) {
            intent.putExtra("MultipleSellers", Gson().toJson(param))
        } else if (param is Pair<*, *>) {
            if (param.first is Freight) {
                intent.putExtra("freight", Gson().toJson(param.first))
            }
            if (param.second is FreightBySeller) {
                intent.putExtra("MultipleSellers", Gson().toJson(param.second))
            }
        }
        return intent
    }
}
