/*
 * Lets the user pay the current cart with a special gift card received as JSON in the
 * INTENT_SPECIAL_GIFT_CARD extra. The pay button compares the card balance with the cart total. It
 * then either returns RESULT_OK with the incoming intent or shows an insufficient-balance dialog.
 */
package br.com.mibevel.base

import android.app.Activity
import android.os.Bundle

import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

class SpecialGiftCardActivity : MibevelBaseActivity() {

    /**
     * Fetched on first use; a null cart counts as total 0 and leaves the footer unset.
     */
    val cart by lazy { CartManager.getCart() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_special_gift_card)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_payment_type_gift_card_provider)

        // A missing extra or malformed JSON (whose exception is caught) leaves gift null, so the
        // balance falls back to 0.
        val gift = try {
            Gson().fromJson(intent.getStringExtra(INTENT_SPECIAL_GIFT_CARD) ?: "", GiftCard::class.java)
        } catch (e: Exception) {
            null
        }

        val balance = gift?.balance ?: 0f
        findViewById<MibevelTextView>(R.id.special_gift_card_balance_text).text = PriceFormatter.format(context, balance)

        findViewById<MibevelButton>(R.id.special_gift_card_pay_button).setOnClickListener {
            // Strict comparison: total 50.00 with balance 50.00 pays, while 50.01 shows the
            // dialog; with no gift any positive total shows it.
            if ((cart?.total ?: 0f) > balance) {
                showDontHasBalanceDialog()
            } else {
                // Sends back the intent it was started with, so the caller receives the same gift
                // card extra.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        cart?.let { findViewById<MibevelCartPricesFooter>(R.id.special_gift_card_cart_footer).setCart(it) }
    }

    fun showDontHasBalanceDialog() {
        MibevelDialog(context, MibevelDialog.Type.INFORMATION).apply {
            setTitle(R.string.label_ok)
            setDescription("O saldo é insuficiente para concluir a compra. Por favor, selecione cartão de crédito ou boleto bancário")
        }.show()
    }

    companion object {
        const val INTENT_SPECIAL_GIFT_CARD = "SPECIAL GIFT CARD"
        /**
         * Request code for callers that start this activity; nothing in this class reads it.
         */
        const val REQUEST_CODE = 9893
    }
}
