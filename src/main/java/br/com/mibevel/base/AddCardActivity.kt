/*
 * Collects a credit card's holder name, number, expiry and CVV, either typed or filled in from a
 * card.io scan, and returns it to the caller as JSON in the "CREDIT_CARD" extra with RESULT_OK.
 * onCreate reads the launch extras, binds the fields, fills the brand list from the cart's payment
 * methods for the current payment type, and installs input masks. Debounced number edits select
 * the matching brand in the adapter. On save, every field is validated first. The number is then
 * matched against each payment method's regex to pick the payment system.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import br.com.mibevel.base.adapter.AddCardBrandAdapter
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.widget.MibevelEditText
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.ToolbarColorizeHelper
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.Mask

import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView

import io.card.payment.CardIOActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.Nullable

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class AddCardActivity : MibevelBaseActivity() {

    private var name: MibevelEditText? = null
    private var number: MibevelEditText? = null
    private var validate: MibevelEditText? = null
    private var cvv: MibevelEditText? = null
    private var cardBrandList: RecyclerView? = null
    private var cardBrandAdapter: AddCardBrandAdapter? = null
    private var isTwoCards: Boolean = false

    /**
     * Default payment type, used when the launching intent has no PAYMENT_TYPE_EXTRA. It keys the
     * cart's available-payment-methods map, so it must be final before the brand list is built.
     */
    protected var paymentType: String = Payment.PaymentType.toString(2)

    /**
     * Recomputed on each read from the current cart. It is null when the cart, its payment or the
     * methods map is missing, or when the map has no entry for paymentType.
     */
    private val availablePaymentMethods: List<PaymentMethod>?
        get() {
            var result: List<PaymentMethod>? = null
            val cart = CartManager.getCart()
            if (cart != null) {
                val payment = cart.payment
                if (payment != null) {
                    val availablePaymentMethods = payment.availablePaymentMethods
                    if (availablePaymentMethods != null) {
                        result = availablePaymentMethods[paymentType]
                    }
                }
            }

            return result
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card)

        // The extras are read before feedCardBrandList so that the brand list uses the requested
        // payment type.
        if (intent != null) {
            isTwoCards = intent.getBooleanExtra("IS_TWO_CARDS", false)

            if (intent.hasExtra(PAYMENT_TYPE_EXTRA)) {
                paymentType = intent.getStringExtra(PAYMENT_TYPE_EXTRA)
            }
        }

        number = findViewById(R.id.add_card_number_edit);
        name = findViewById(R.id.add_card_name_edit);
        validate = findViewById(R.id.add_card_validate_edit);
        cvv = findViewById(R.id.add_card_cvv_edit);

        cardBrandList = findViewById(R.id.card_brand_list);

        // Must run before the number subscription below, which dereferences cardBrandAdapter.
        feedCardBrandList()

        val btnAddReader = findViewById<Button>(R.id.add_card_reader_btn)
        val iconColor: Int
        val reader = DrawableCompat.wrap(btnAddReader.background)
        iconColor = StoreTheme.getInstance(this).getMibevelTheme().mibevelColor.getFormattedColor()
        DrawableCompat.setTint(reader, iconColor)
        btnAddReader.background = reader

        val btnAddCard = findViewById<Button>(R.id.add_card_save)
        val add = DrawableCompat.wrap(btnAddCard.background);
        DrawableCompat.setTint(add, StoreTheme.getInstance(this).getMibevelTheme().buyButtonColor.getFormattedColor())
        btnAddCard.background = add

        // The button label depends only on the IS_TWO_CARDS extra; saving behaves the same either
        // way.
        if (isTwoCards) {
            btnAddCard.text = getString(R.string.label_checkout_my_cards_next)
        } else {
            btnAddCard.text = getString(R.string.label_save)
        }

        btnAddCard.setOnClickListener { saveCreditCard() }

        btnAddReader.setOnClickListener { readerCard() }

        // Mask
        val maskValidate = Mask.create("##/##", validate!!)
        validate?.addTextChangedListener(maskValidate)

        val mask = Mask.create(resources.getString(R.string.mask_credit_card_number), number!!)
        number?.addTextChangedListener(mask)

        // Waits 500 ms after the last keystroke, strips the mask, and switches to the main thread
        // before touching the adapter. When no regex matches, the previous brand selection is
        // kept.
        RxTextView.textChanges(number!!).debounce(500, TimeUnit.MILLISECONDS)
                .map { Mask.unmask(it.toString()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s ->
                    val paymentMethod = getPaymentMethod(s)
                    if (paymentMethod != null) {
                        cardBrandAdapter!!.setSelectedBrand(paymentMethod.brand)
                    }
                }

        createToolbar()
    }

    override fun onResume() {
        super.onResume()
        // Initialized on every resume and disposed on every pause, so the two calls stay paired.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_add_card))
    }

    override fun onPause() {
        super.onPause()
        ExternalApis.dispose(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan, or a result without the scan extra, is ignored and leaves the fields
        // unchanged.
        if (requestCode == CARD_IO_REQUEST && data != null && data.hasExtra("io.card.payment.scanResult")) {
            showCreditCard(data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reapplies the toolbar tint each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val navColor: Int
        if (hasFocus) {
            navColor = StoreTheme.getInstance(this).getMibevelTheme().navigationBarItensColor.getFormattedColor()
            ToolbarColorizeHelper.colorizeToolbar(toolbar, navColor, this)
        }
        super.onWindowFocusChanged(hasFocus)
    }

    private fun createToolbar() {
        title = resources.getString(R.string.title_activity_add_card)

        setDisplayHomeAsUpEnabled(true)
    }

    private fun saveCreditCard() {

        // showError returns true when any field fails, and then nothing is returned to the caller.
        if (showError()) return

        val creditCard = CreditCard()
        creditCard.setHolderName(name!!.text.toString())
        creditCard.setCardNumber(number!!.text.toString().replace(" ".toRegex(), ""))
        creditCard.setCVV(cvv!!.text.toString())
        creditCard.setDueDate(validate!!.text.toString())

        // After showError passes, this match is non-null. The stored brand, however, comes from
        // the adapter selection, which the user may have changed by hand.
        val paymentMethod = getPaymentMethod(number!!.text.toString().replace(" ".toRegex(), ""))

        if (paymentMethod != null) {
            creditCard.paymentSystem = paymentMethod.getId().toString()
        }

        creditCard.brand = cardBrandAdapter!!.getSelectedBrand()
        creditCard.paymentSystemName = cardBrandAdapter!!.getSelectedBrandName()
        val obj = Gson().toJson(creditCard)
        val intent = Intent()
        intent.putExtra("CREDIT_CARD", obj)
        setResult(Activity.RESULT_OK, intent)
        // Sets the result before finishing, so the caller receives the card in onActivityResult.
        dismissLoadingDialog()
        finish()
    }

    /**
     * Busca o método de pagamento cujo regex corresponde ao número do cartão
     *
     * @param number Número do cartão, sem espaços
     */
    @Nullable
    private fun getPaymentMethod(number: String): PaymentMethod? {

        // Takes the first method in list order whose regex is found anywhere in the number, so
        // list order decides between overlapping patterns. It returns null when the cart or the
        // type's list is missing, or when nothing matches.
        var paymentMethods: List<PaymentMethod>? = null

        val cart = CartManager.getCart()
        if (cart != null) {
            val availablePaymentMethods = cart.payment.availablePaymentMethods

            if (availablePaymentMethods != null) {
                paymentMethods = availablePaymentMethods[paymentType]
            }
        }

        if (paymentMethods != null) {
            for (item in paymentMethods) {
                val pattern = Pattern.compile(item.regex!!)
                val matcher = pattern.matcher(number)
                if (matcher.find()) {
                    return item
                }
            }
        }
        return null
    }

    private fun readerCard() {
        // Asks the scanner to require expiry, CVV and cardholder name but not a postal code, so
        // showCreditCard can fill all four fields.
        val scanIntent = Intent(this, CardIOActivity::class.java)
        scanIntent.putExtra("io.card.payment.requireExpiry", true)
        scanIntent.putExtra("io.card.payment.requireCVV", true)
        scanIntent.putExtra("io.card.payment.requireCardholderName", true)
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false)
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        startActivityForResult(scanIntent, CARD_IO_REQUEST)
    }

    private fun showCreditCard(data: Intent) {
        val scanResult = data.getParcelableExtra<io.card.payment.CreditCard>("io.card.payment.scanResult")
        // Setting the number text also runs the mask and the debounced brand lookup.
        number!!.setText(scanResult.formattedCardNumber)
        // The year is reduced to two digits to fit the MM/YY field; for example, 2027 % 100 gives
        // 27.
        validate!!.setText(resources.getString(R.string.format_credit_card_expiration, scanResult.expiryMonth, scanResult.expiryYear % 100))
        cvv!!.setText(scanResult.cvv)
        name!!.setText(scanResult.cardholderName)
        Methods.hideKeyboard(this, name!!)
    }

    private fun showError(): Boolean {
        // Every check runs, rather than stopping at the first failure, so all invalid fields show
        // their errors together. Stale errors are cleared first.
        var error = false
        clearError()

        if (TextUtils.isEmpty(name!!.text)) {
            name!!.error = resources.getString(R.string.error_credit_card_name)
            error = true
        }

        if (TextUtils.isEmpty(number!!.text)) {
            number!!.error = getString(R.string.error_credit_card_number_empty)
            error = true
        } else if (number!!.text.toString().replace(" ".toRegex(), "").length < 14 || getPaymentMethod(number!!.text.toString().replace(" ".toRegex(), "")) == null) {
            number!!.error = getString(R.string.error_credit_card_number_invalid)
            showInvalidCreditCardDialog()
            error = true
        } else if (cardBrandAdapter!!.getSelectedBrand() == 0) {
            showInvalidCreditCardDialog()
            error = true
        }

        if (TextUtils.isEmpty(cvv!!.text)) {
            cvv!!.error = "cvv vazio"
            error = true
        } else if (cvv!!.text.toString().length < 3) {
            cvv!!.error = "cvv inválido"
            error = true
        }

        if (TextUtils.isEmpty(validate!!.text)) {
            validate!!.error = resources.getString(R.string.error_credit_card_validate_empty)
            error = true
        } else if (validate!!.text.toString().length < 5) {
            validate!!.error = resources.getString(R.string.error_credit_card_validate_invalid)
            error = true
        }

        return error;
    }

    private fun clearError() {
        name!!.error = null
        number!!.error = null
        cvv!!.error = null
        validate!!.error = null
    }

    private fun feedCardBrandList() {

        val addCardTitle = findViewById<TextView>(R.id.add_card_choose_brand_title)

        // The title is hidden when its text is empty.
        if (addCardTitle != null) {
            val text = addCardTitle.text ?: "";

            if (text.isEmpty()) {
                addCardTitle.gone()
            }
        }

        // Reads availablePaymentMethods once, so the brand list reflects the cart at creation
        // time. It starts with selection 0 and lays out horizontally.
        val adapter = AddCardBrandAdapter(availablePaymentMethods, 0)
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        cardBrandList!!.layoutManager = manager
        cardBrandList!!.adapter = adapter
        cardBrandAdapter = adapter
    }

    private fun showInvalidCreditCardDialog() {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.add_card_brand_or_number_error)
        dialog.show()
    }

    companion object {

        /**
         * Public so that callers can set the payment type on the launching intent.
         */
        val PAYMENT_TYPE_EXTRA = "PaymentTypeExtra"
        /**
         * Request code passed to startActivityForResult and matched in onActivityResult to
         * recognize the scanner's result.
         */
        private val CARD_IO_REQUEST = 6837
    }

}
