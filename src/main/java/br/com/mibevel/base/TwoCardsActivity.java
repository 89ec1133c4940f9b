/*
 * Keeps its state in two shared objects. CardController holds the chosen cards: MyCardsActivity
 * fills it, and onResume copies it into the two buttons each time this screen comes back to the
 * front. CartManager supplies the cart, whose total sets the bounds of the split. Each change in
 * the first field recalculates the amount shown for the second card. next checks the value and
 * both cards, builds one single-installment AddPayment per card and posts them through CartService
 * with the cart id and gift cards. The callback then either saves the returned cart and closes the
 * screen, or shows the error and stays.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.AddPayment;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Payment;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the cart total over two credit cards: the value of the first card is typed, the second
 * pays the rest. Each card is chosen in MyCardsActivity in two-card mode, which keeps it in
 * CardController as card 1 or 2. Next sends both payments to the cart and closes; the payment step
 * rereads the cart when it resumes.
 */
public class TwoCardsActivity extends MibevelBaseActivity {

    private EditText firstValue;
    private TextView secondValue;
    private Button firstCard;
    private Button secondCard;
    private Cart cart;

    /**
     * next shows the loading dialog, and this callback dismisses it in both the success and the
     * error case.
     */
    private final CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            dismissLoadingDialog();
            CartManager.INSTANCE.saveCart(cart);
            finish();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_cards);
        setTitle(R.string.label_payment_type_two_credit_card);
        setDisplayHomeAsUpEnabled(true);

        // The cart is read once here, and both the second-value display and the checks in next use
        // its total.
        cart = CartManager.INSTANCE.getCart();
        ((MibevelCartPricesFooter) findViewById(R.id.two_cards_cart_footer)).setCart(cart);

        firstValue = (EditText) findViewById(R.id.two_cards_value_first);
        secondValue = (TextView) findViewById(R.id.two_cards_value_second);
        firstCard = (Button) findViewById(R.id.two_cards_card_first);
        secondCard = (Button) findViewById(R.id.two_cards_card_second);

        firstValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSecondValue();
            }
        });
        firstCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCard(1);
            }
        });
        secondCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCard(2);
            }
        });
        findViewById(R.id.two_cards_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Runs once at start, so the second field shows the full total before anything is typed:
        // the empty field parses as -1, which counts as zero.
        showSecondValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CardController cards = CardController.getInstance();
        // Done in onResume rather than onCreate because each card is picked in MyCardsActivity,
        // and this screen resumes when that screen closes.
        showCard(firstCard, 1, cards.getCreditCard1());
        showCard(secondCard, 2, cards.getCreditCard2());
    }

    private void chooseCard(int number) {
        Intent intent = new Intent(this, MyCardsActivity.class);
        intent.putExtra(MyCardsActivity.IS_TWO_CARDS, true);
        intent.putExtra(MyCardsActivity.CARD_NUMBER, number);
        // MyCardsActivity is told to run in two-card mode, which slot (1 or 2) to fill, and to use
        // the credit-card payment type.
        intent.putExtra(MyCardsActivity.PAYMENT_TYPE_EXTRA, Payment.PaymentType.INSTANCE.toString(Payment.PaymentType.CreditCard));
        startActivity(intent);
    }

    private void showCard(Button button, int number, CreditCard card) {
        if (card == null || TextUtils.isEmpty(card.getCardNumber())) {
            button.setText(getString(R.string.two_cards_choose_card, number));
        } else {
            String digits = card.getCardNumber();
            // Only the last four digits are shown, and Math.max keeps substring valid for shorter
            // numbers: "12345678" shows "5678", while "123" shows "123".
            button.setText(getString(R.string.two_cards_card_selected, number, digits.substring(Math.max(0, digits.length() - 4))));
        }
    }

    /**
     * The value typed for the first card, or -1 when it is not a number.
     */
    private float getFirstValue() {
        try {
            // The comma is replaced so decimal-comma input such as "12,50" parses as 12.5; text
            // that still fails to parse, such as "1.234,50" (which becomes "1.234.50"), gives -1.
            return Float.parseFloat(firstValue.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showSecondValue() {
        float first = getFirstValue();
        // A value of -1 from unparseable text counts as zero, and the rest is clamped at zero.
        // With a total of 100, a first value of 30 shows 70, and a first value of 150 shows 0.
        float rest = cart.getTotal() - Math.max(first, 0);
        secondValue.setText(getString(R.string.two_cards_value_second, PriceFormatter.format(this, Math.max(rest, 0))));
    }

    private void next() {
        CardController cards = CardController.getInstance();
        float first = getFirstValue();
        // Both bounds are exclusive so that each card pays a positive amount: with a total of 100,
        // both 0 and 100 are refused and 0.01 is accepted.
        if (first <= 0 || first >= cart.getTotal()) {
            showMessage(R.string.two_cards_error_value);
            return;
        }
        if (cards.getCreditCard1() == null || TextUtils.isEmpty(cards.getCreditCard1().getCardNumber())
                || cards.getCreditCard2() == null || TextUtils.isEmpty(cards.getCreditCard2().getCardNumber())) {
            showMessage(R.string.two_cards_error_cards);
            return;
        }

        List<AddPayment> payments = new ArrayList<>();
        payments.add(toPayment(cards.getCreditCard1(), first));
        // The second card gets the exact remainder of the float total, for example 100 - 30.5 =
        // 69.5, so the two payments add up to the cart total.
        payments.add(toPayment(cards.getCreditCard2(), cart.getTotal() - first));

        PaymentRequest request = new PaymentRequest();
        request.setCartId(CartManager.INSTANCE.getCartId());
        request.setPayments(payments);
        // The gift cards already on the cart's payment are sent in the same request as the two
        // card payments.
        request.setGiftCards(cart.getPayment().getGiftCards());

        showLoadingDialog();
        CartService.getInstance(this).setPayment(request, cartReturn);
    }

    private AddPayment toPayment(CreditCard card, float value) {
        AddPayment payment = new AddPayment();
        payment.setMethodId(card.getPaymentSystem());
        // Each card is charged in a single installment; this screen offers no installment choice.
        payment.setInstallment(1);
        payment.setValue(value);
        // The account id is set only when the card has one; otherwise it is left unset on the
        // payment.
        if (!TextUtils.isEmpty(card.getAccountId())) {
            payment.setAccountId(card.getAccountId());
        }
        return payment;
    }

    /**
     * Validation failures show an error dialog and leave the typed value and the chosen cards as
     * they are.
     */
    private void showMessage(int message) {
        MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.title_oops);
        dialog.setDescription(message);
        dialog.show();
    }
}
