/*
 * Lets the user pick an offering for one cart item and saves that choice to the cart. The item
 * arrives as JSON in the OFFERINGS extra, and its offerings are shown in a single horizontal row.
 * Choosing "none" removes the item's first bundle. Any other choice first removes a different
 * offering that is already selected, reloads the item from the updated cart, then runs again and
 * adds the chosen offering. Every final request reports to cartReturn, which saves the cart, sets
 * RESULT_OK and closes, or shows an error toast.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.Toast

import br.com.mibevel.base.adapter.OfferingAdapter
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Offering
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class OfferingActivity : ToolbarActivityHelper() {

    private var adapter: OfferingAdapter? = null
    private var cartItem: CartItem? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offering)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_offering)

        val recycler = findViewById<RecyclerView>(R.id.oferring_recycler)
        // A grid with one span laid out horizontally acts as a single side-scrolling row.
        recycler.layoutManager = GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)

        val saveButton = findViewById<MibevelButton>(R.id.save_offering_button)
        saveButton.setOnClickListener { saveOfferingClick() }

        val gson = Gson()
        if (intent != null) {
            cartItem = gson.fromJson(intent.getStringExtra(OFFERINGS), CartItem::class.java)
            adapter = OfferingAdapter(this, cartItem!!)
            recycler.adapter = adapter
        }

        if (intent != null) {
            // When SUGGEST_HIGH_PRICE_EXTRA is true, the adapter preselects the highest-priced
            // offering; a returned index of -1 means nothing was selected and skips the scroll.
            val select = intent.getBooleanExtra(SUGGEST_HIGH_PRICE_EXTRA, false)
            if (select) {
                val index = adapter!!.selectHighestPrice()
                if (index != -1) {
                    recycler.scrollToPosition(index)
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_offering))
    }

    override fun onPause() {
        super.onPause()
        ExternalApis.dispose(this)
    }

    private fun saveOfferingClick() {
        val returnOffering = adapter!!.selectedOffering
        // The check ignores case, so "NONE" or "None" also mean the user chose no offering.
        if (returnOffering.offeringId.equals("none", ignoreCase = true)) {
            if (this.cartItem?.bundles == null) {
                finish()
                return
            }

            // With no bundles there is nothing to remove, so the screen closes without setting
            // RESULT_OK.
            if (this.cartItem!!.bundles.size == 0) {
                finish()
                return
            }

            // Only the first bundle is removed, and its skuId is sent as the offering id.
            val bundle = this.cartItem!!.bundles[0] as CartItem
            val offering = Offering()
            offering.cartId = CartManager.getCartId()
            offering.offeringId = bundle.skuId

            CartService.getInstance(this).removeOffering(offering, cartReturn)
        } else {

            if (this.cartItem != null && this.cartItem!!.offerings != null) {
                for (offering in this.cartItem!!.offerings) {
                    if (offering.isSelected) {
                        // Removal happens only when the selected offering differs from the chosen
                        // one; if the chosen offering is already selected, the loop finishes and
                        // it is added again below.
                        if (offering.offeringId != returnOffering.offeringId) {
                            // Remove the previously selected offering first, then retry with the refreshed cart item
                            CartService.getInstance(this).removeOffering(offering, object : CartCallback.CartReturn {
                                override fun returnSuccess(result: Cart) {
                                    var selectedItem: CartItem? = null

                                    if (result.items != null) {
                                        for (item in result.items) {
                                            // The item is matched by id in the returned cart. If
                                            // no match is found, cartItem becomes null, and the
                                            // retry skips this loop and goes straight to adding.
                                            if (item?.id == this@OfferingActivity.cartItem?.id) {
                                                selectedItem = item
                                                break
                                            }
                                        }
                                    }

                                    this@OfferingActivity.cartItem = selectedItem

                                    // Each retry scans the refreshed item again, so previously
                                    // selected offerings are removed one per round trip until none
                                    // differ from the choice.
                                    this@OfferingActivity.saveOfferingClick()
                                }

                                override fun returnError(error: MibevelError) {
                                    // Errors go to cartReturn so the dialog is dismissed and the
                                    // same toast is shown.
                                    cartReturn.returnError(error)
                                }

                            })
                            // Returning here skips showLoadingDialog, so the dialog appears only
                            // once the final add or remove request is sent.
                            return
                        }
                    }
                }
            }

            val title = returnOffering.name
            ExternalApis.sendInsertExtendedWarranty(title)

            if (TextUtils.isEmpty(returnOffering.cartId)) {
                // An offering without a cart id is given the current cart's id before it is added.
                returnOffering.cartId = CartManager.getCartId()
            }
            CartService.getInstance(this).addOffering(returnOffering, cartReturn)
        }

        // The dialog is shown after the request is sent, and cartReturn dismisses it on success or
        // error.
        showLoadingDialog()
    }

    internal val cartReturn: CartCallback.CartReturn = object : CartCallback.CartReturn {
        override fun returnSuccess(result: Cart) {

            dismissLoadingDialog()

            CartManager.saveCart(result)
            consumeCartMessages()
            // RESULT_OK is set only after a successful add or remove and the cart is saved, so the
            // caller can tell that the cart changed.
            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun returnError(error: MibevelError) {
            dismissLoadingDialog()
            Toast.makeText(this@OfferingActivity, MibevelErrorMessage.getMessage(this@OfferingActivity, error),
                    Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        private val LOG_TAG = "OfferingActivity"
        var SUGGEST_HIGH_PRICE_EXTRA = "SuggestHighPriceExtra"
            private set
        /**
         * This is the extra key that carries the CartItem JSON read in onCreate.
         */
        var OFFERINGS = "offerings"
    }

}
