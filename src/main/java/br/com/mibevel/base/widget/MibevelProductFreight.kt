/*
 * A product-page widget that lets the shopper type a postal code and see the cheapest freight
 * option for the selected SKU. The constructor picks up optional callbacks from the context,
 * inflates the layout, installs the zip mask, the keyboard action and a length filter, and then
 * starts in the deselected state. onSelectSku and onDeselectSku reset the result and toggle an
 * overlay; clicking the overlay while no SKU is selected asks the screen to scroll to the
 * variations. calculateFreight checks the code's length, builds a one-item FreightSimulation and
 * passes it to CartService with the shared freightsReturn callback, which sorts the freights and
 * shows the result or the error. canUpdateFreight blocks the mask callback while a request is
 * pending.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.apis.SentryApi
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightSimulation
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import java.util.Collections

class MibevelProductFreight(context: Context, private val product: Product, hideSeparator: Boolean) : LinearLayout(context), BaseProductScreenWidget, View.OnClickListener {
    private var selectedSku: Sku? = null
    var productScreenScroll: ProductScreenScroll? = null
    var loadingDialogInterface: LoadingDialogInterface ?= null
    var errorHandlerInterface: ErrorHandlerInterface?   = null
    private val view: View
    private val cep: MibevelEditText
    private val freightPrice: TextView
    private val freightLabel: TextView
    private val freightValuesContainer: View
    private val freightDisabledArea: View
    /**
     * Gates the mask's full-length callback. It is false while a simulation is pending, is briefly
     * false during onSelectSku and onDeselectSku, and is set back to true once a result, an error
     * or a rejected input comes back.
     */
    private var canUpdateFreight: Boolean = false
    /**
     * Assigned at the end of init and reused for every simulateFreight call, so each response
     * updates the same views and resets the same flag.
     */
    private val freightsReturn: CartCallback.FreightsReturn

    init {

        // Each role stays null if the hosting context does not implement it, and every later use
        // goes through ?. so the widget still runs without them.
        if (context is ProductScreenScroll) {
            this.productScreenScroll = context
        }

        if (context is LoadingDialogInterface) {
            this.loadingDialogInterface = context
        }

        if (context is ErrorHandlerInterface) {
            this.errorHandlerInterface = context
        }

        view = View.inflate(context, R.layout.widget_product_freight, this)

        cep = view.findViewById(R.id.widget_product_freight_cep)
        freightPrice = view.findViewById(R.id.widget_product_freight_price)
        freightLabel = view.findViewById(R.id.widget_product_freight_label)
        freightValuesContainer = view.findViewById(R.id.widget_product_freight_values)
        freightDisabledArea = view.findViewById(R.id.widget_product_freight_disabled_click)
        freightDisabledArea.setOnClickListener(this)

        if (hideSeparator) {
            view.findViewById<View>(R.id.product_separator).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.product_separator).visibility = View.VISIBLE
        }

        setupUI(view)

        // Fires once the masked text fills the field; the hyphen is stripped so calculateFreight
        // compares the digit count against the configured length.
        cep.addTextChangedListener(Mask.create(resources.getString(R.string.mask_zip_code), cep, object: Mask.Callback {
            override fun onTextReachMaxSize() {
                if (canUpdateFreight) {
                    calculateFreight(cep.text.toString().replace("-", ""))
                }
            }
        }))
        cep.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {

                // The Done key starts a calculation without checking canUpdateFreight; returning
                // false leaves the action unconsumed so default editor handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    calculateFreight(textView.text.toString().replace("-", ""))
                }

                return false
            }
        })

        // Routes taps on the field to onClick, which only reacts when no SKU is selected.
        cep.setOnClickListener(this)

        // The configured length defaults to 8 when it is zero or negative. Exactly 8 gets one
        // extra character for the mask's hyphen, so "12345-678" fits a filter of 9. Other lengths
        // are used as they are.
        var maxSizeField = StoreConfig.getInteger(ConfigurationEnum.postalCodeLenght)

        if (maxSizeField <= 0) {
            maxSizeField = 8
        }

        if (maxSizeField == 8) {
            maxSizeField++ // with mask, the correct value
        }

        if (maxSizeField > 0) {
            cep.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxSizeField))
        }

        cep.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    KeyboardHelper.hide(context, rootView)
                }
            }
        })

        // Starts with no SKU: fields cleared, disabled overlay shown and grey background set.
        onDeselectSku(product)

        canUpdateFreight = true

        freightsReturn = object :  CartCallback.FreightsReturn {
            override fun returnSuccess(result: List<Freight>) {
                if (!result.isEmpty()) {
                    // Sorts the list in place, ascending by the lower bound of each freight's
                    // price range with nulls last, so result[0] is the cheapest option.
                    Collections.sort(result, Comparator<Freight> { freight, t1 ->
                        if (freight == null) {
                            return@Comparator 1
                        }

                        if (t1 == null) {
                            return@Comparator -1
                        }

                        val w0 = ContainerDeliveryFieldsHelper.getFreightPriceRange(freight, null).first
                        val w1= ContainerDeliveryFieldsHelper.getFreightPriceRange(t1, null).first
                        w0.compareTo(w1)
                    })

                    val freight = result[0]

                    freightPrice.setTextColor(StoreTheme.getInstance(context).mibevelTheme.priceLabelColor.formattedColor)
                    freightPrice.text = ContainerDeliveryFieldsHelper.formatFreightPriceForList(context, freight, freight.selectedDeliveryWindows)

                    freightLabel.setTextColor(StoreTheme.getInstance(context).mibevelTheme.priceLabelColor.formattedColor)

                    // Both ends of the window are the same estimate, so a single value is
                    // formatted rather than a range.
                    val window = Pair(freight.finalShippingEstimateInMinutes, freight.finalShippingEstimateInMinutes)
                    val text = ContainerDeliveryFieldsHelper.formatFreightDeliveryForSimulation(context, window)
                    // If the formatter returns nothing for this estimate, a fixed zero-estimate
                    // string is shown instead.
                    if (text.isEmpty()) {
                        freightLabel.text = context.resources.getString(R.string.freight_estimate_zero)
                    } else {
                        freightLabel.text = text
                    }

                    cep.setSuccess(true)
                    cep.clearFocus()
                } else {
                    // An empty freight list is treated as an invalid postal code.
                    showInvalidPostalCode()
                }

                loadingDialogInterface?.dismissLoadingDialog()
                canUpdateFreight = true
            }

            override fun returnError(error: MibevelError) {
                loadingDialogInterface?.dismissLoadingDialog()
                canUpdateFreight = true

                // A 400 response that carries a message is shown inline under the field; any other
                // error goes to the host's error handler, if one is present.
                if (error.httpCode == 400 && !TextUtils.isEmpty(error.message)) {
                    showInvalidMessage(error.message!!)
                } else {
                    errorHandlerInterface?.showError(error)
                }
            }

        }
    }

    /**
     * The flag is off while the fields reset, the overlay is hidden and the background turns
     * white, so the field accepts input for the new SKU.
     */
    override fun onSelectSku(product: Product, sku: Sku) {
        this.canUpdateFreight = false
        this.selectedSku = sku
        this.cleanFreightCalc()
        this.freightDisabledArea.gone()
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteColor))
        this.canUpdateFreight = true
    }

    /**
     * Mirrors onSelectSku: clears the SKU and the result, then shows the overlay so that taps lead
     * to the variations prompt.
     */
    override fun onDeselectSku(product: Product) {
        this.canUpdateFreight = false
        this.selectedSku = null
        this.cleanFreightCalc()
        this.freightDisabledArea.visible()
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.disabled_background))
        this.canUpdateFreight = true
    }

    /**
     * Hides the keyboard when any view other than an EditText is touched.
     */
    private fun setupUI(v: View) {
        // Applied recursively to the container and every descendant that is not an EditText;
        // returning false lets the touch continue to normal handling.
        if (v !is EditText) {
            v.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    KeyboardHelper.hide(context, rootView)
                    return false
                }
            })
        }

        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val innerView = v.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * Shared by the overlay and the postal code field.
     */
    override fun onClick(v: View) {
        if (selectedSku == null) {
            productScreenScroll?.scrollToVariationsWithDialog()
        }
    }

    /**
     * With fullClean false the typed code and its success state are kept; only the previous result
     * is cleared before a new request.
     */
    private fun cleanFreightCalc(fullClean: Boolean = true) {
        freightLabel.text = ""
        freightPrice.text = ""

        if (fullClean) {
            cep.setText("")
            cep.setSuccess(false)
        }
    }

    /**
     * The parameter shadows the cep field and holds the code without its hyphen.
     */
    private fun calculateFreight(cep: String) {
        this.canUpdateFreight = false

        // Same default as init but without the extra character, since the hyphen is already
        // removed: "12345-678" becomes "12345678", length 8, which passes.
        var maxSizeField = StoreConfig.getInteger(ConfigurationEnum.postalCodeLenght)

        if (maxSizeField <= 0) {
            maxSizeField = 8
        }

        if (cep.length != maxSizeField) {
            showInvalidPostalCode()
            this.canUpdateFreight = true
            return
        }

        cleanFreightCalc(fullClean = false)

        // Without a SKU it logs an info event and returns before any loading dialog is shown.
        if (this.selectedSku == null) {
            SentryApi.sendInfo("Trying to calculate freight without selected sku")
            this.canUpdateFreight = true
            return
        }

        loadingDialogInterface?.showLoadingDialog()
        KeyboardHelper.hide(context, rootView)

        val freightSimulation = FreightSimulation()

        val address = ClientAddress()
        address.postalCode = cep
        freightSimulation.address = address

        val simulateItems = ArrayList<CartItem>()
        // Only the first seller with a positive Quantity is added, with quantity 1; if no seller
        // has stock, the simulation is sent with an empty product list.
        for (seller in selectedSku!!.sellers) {
            if (seller.Quantity <= 0) {
                continue
            }

            val item = CartItem()
            item.id = product.id
            item.skuId = selectedSku!!.id
            item.sellerId = seller.Id
            item.quantity = 1
            simulateItems.add(item)
            break
        }
        freightSimulation.products = simulateItems

        // The reply arrives through freightsReturn, which dismisses the loading dialog and sets
        // canUpdateFreight back to true.
        CartService
                .getInstance(context)
                .simulateFreight(freightSimulation, freightsReturn)
    }


    private fun showInvalidPostalCode() {
        showInvalidMessage(context.resources.getString(R.string.please_type_valid_postal_code))
    }

    /**
     * Shows the message in the error colour; returnSuccess sets the theme colour back on the next
     * success.
     */
    private fun showInvalidMessage(message: String) {
        freightLabel.text = message
        freightPrice.text = ""
        freightLabel.setTextColor(ContextCompat.getColor(context, R.color.error_text_tooltip))
    }
}
