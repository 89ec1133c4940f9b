/*
 * A product controller that supplies the Polishop quantity dialog for the choose-quantity action
 * and sends the parent's redirect intent to the Polishop product activity; everything else is
 * handled by ProductController.
 */
package br.com.mibevel.store.polishop.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import br.com.mibevel.base.controller.ProductController
import br.com.mibevel.store.polishop.product.PolishopProductActivity
import br.com.mibevel.store.polishop.product.presentation.quantity.PolishopChooseQuantityDialog

@Keep
class PolishopProductController : ProductController() {

    override fun createObject(action: String, data: Any?): Any? {
        return when (action) {
            "CreateChooseQuantitySkuDialogBuilder" -> {
                // Null data falls back to the parent's handling instead of reaching the dialog
                // factory.
                if (data == null) {
                    return super.createObject(action, data)
                }

                return PolishopChooseQuantityDialog.create(data)
            }
            else -> super.createObject(action, data)
        }
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = super.createRedirectIntent(context, param)

        // setClass changes only the target component, so anything else the parent placed on the
        // intent stays.
        intent.setClass(context, PolishopProductActivity::class.java)

        return intent
    }
}
