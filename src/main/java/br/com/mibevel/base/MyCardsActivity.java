/*
 * Lets the shopper pick one of the cart's credit cards in a horizontal pager, type its security
 * code, choose an installment count and apply that choice to the cart. The card list joins the
 * cart's saved cards with the cards held in the shared CardController slots, dropping duplicates.
 * In two-card mode, set by intent extras, the chosen card is only stored in the slot given by
 * CARD_NUMBER and the activity returns at once. Otherwise the card goes to CartService, and
 * cartReturn stores the returned cart. Installment changes use the same callback, and the
 * isInstallment counter tells the two kinds of reply apart.
 */
package br.com.mibevel.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.adapter.MyCardsAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.checkout.CheckoutController;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddPayment;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.Installment;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Payment;
import br.com.mibevel.provider.model.PaymentMethod;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.helper.InstallmentHelper;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;
import com.pixplicity.multiviewpager.MultiViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCardsActivity extends MibevelBaseActivity {

    /**
     * Request code for AddCardActivity; onActivityResult only acts on results carrying this code.
     */
    public static final int REQUEST_ADD_CARD = 1212;

    /**
     * Comes from the CUSTOM_CHECKOUT module when that module yields a CheckoutInterface, else a
     * CheckoutController; its payment interface is handed to the pager adapter.
     */
    protected CheckoutInterface checkoutInterface;

    private CardController cardController;
    private MultiViewPager pager;
    protected LinearLayout cvvLayout;
    private LinearLayout installmentLayout;
    private TextView installmentDescription;
    private Button save;
    private Toolbar toolbar;
    private MibevelCartPricesFooter mibevelCartPricesFooter;

    private MibevelToastNotification toast;
    private List<CreditCard> creditCards;
    private CreditCard creditCard;
    /**
     * Replaced at the end of onCreate by the card selected then, which may be null; saveCreditCard
     * compares against it to skip sending an unchanged card.
     */
    private CreditCard oldCreditCard = new CreditCard();
    private CartManager cartManager;
    private MyCardsAdapter adapter;
    private MibevelEditText cvv;
    private boolean isTwoCards = false;
    private int cardNumber = 0;
    /**
     * Count of installment requests still waiting for a reply; setInstallment raises it and
     * cartReturn lowers it, while setCreditCardPayment leaves it alone.
     */
    private int isInstallment = 0;

    /**
     * Key into the cart's available-payment-methods map, used to find the selected card's
     * installments; PAYMENT_TYPE_EXTRA overrides it.
     */
    protected String paymentType = Payment.PaymentType.INSTANCE.toString(2);

    /**
     * Working copy of the cart, replaced on every successful reply; installment lookups and
     * validation read it.
     */
    private Cart cart;

    /**
     * Single callback shared by the installment requests and the final card save.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {

        @Override
        public void returnSuccess(@NonNull Cart cart) {

            // Persisted first, because populateScreen reads the cart back from cartManager rather
            // than from the field.
            cartManager.saveCart(cart);

            MyCardsActivity.this.cart = cart;

            // The toast is shown only when the first message has text.
            if (cart.getMessages() != null && cart.getMessages().size() > 0 && cart.getMessages().get(0).getMessage() != null) {
                toast.setMessages(cart.getMessages());
                toast.show();
            }

            if (!isTwoCards) {
                cardController.setCreditCard2(null);
            }

            // Zero means the reply answers setCreditCardPayment, so the save is done and the
            // activity closes with RESULT_OK. After a dialog pick, setInstallment raised the
            // counter to 1; here it falls to 0 and the screen refreshes instead of closing.
            if (isInstallment == 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                isInstallment = isInstallment - 1;
                dismissLoadingDialog();
                populateScreen();
            }
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            // Lowered only above zero, so a failed save leaves the counter at 0 and the activity
            // stays open to show the error.
            if (isInstallment > 0) {
                isInstallment = isInstallment - 1;
            }
            dismissLoadingDialog();
            showError(e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cards);

        toast = MibevelToastNotification.getInstance(this);

        createToolbar();

        // Any other returned type, or null, leaves checkoutInterface null, and the fallback below
        // applies.
        final Object obj = Controller.createObjectJava(ModuleName.CUSTOM_CHECKOUT, "CreateCheckoutInstance", null);
        if (obj != null && obj instanceof CheckoutInterface) {
            checkoutInterface = (CheckoutInterface) obj;
        }

        if (checkoutInterface == null) {
            checkoutInterface = new CheckoutController(this);
        }

        cartManager = new CartManager(this);

        cardController = CardController.getInstance();

        // creditCards is the list held by the stored cart; cards appended later in onCreate go
        // into that same list.
        cart = cartManager.getCart();
        creditCards = cart.getPayment().getCreditCards();

        save = (Button) findViewById(R.id.my_cards_save);
        pager = (MultiViewPager) findViewById(R.id.my_cards_mvp);
        cvv = (MibevelEditText) findViewById(R.id.my_cards_cvv);
        cvvLayout = (LinearLayout) findViewById(R.id.my_cards_cvv_layout);
        installmentLayout = (LinearLayout) findViewById(R.id.my_cards_installment_layout);
        installmentDescription = (TextView) findViewById(R.id.my_cards_installment_description);
        mibevelCartPricesFooter = (MibevelCartPricesFooter) findViewById(R.id.cart_footer);

        // By default the first saved card is selected.
        if (creditCards != null && creditCards.size() > 0) {
            creditCard = creditCards.get(0);
        }

        if (getIntent() != null) {
            isTwoCards = getIntent().getBooleanExtra(IS_TWO_CARDS, false);
            cardNumber = getIntent().getIntExtra(CARD_NUMBER, 0);

            if (getIntent().hasExtra(PAYMENT_TYPE_EXTRA)) {
                paymentType = getIntent().getStringExtra(PAYMENT_TYPE_EXTRA);
            }
        }

        // In two-card mode no installment is chosen here; areFieldsValid also skips the
        // installment check then.
        if (isTwoCards) {
            installmentLayout.setVisibility(View.GONE);
        }

        // The save button's background is wrapped and tinted with the theme's buy-button color;
        // setBackground exists from API 16, so older devices use setBackgroundDrawable.
        Drawable background = save.getBackground();
        Drawable wrapDrawable = DrawableCompat.wrap(background);
        DrawableCompat.setTint(wrapDrawable, StoreTheme.getInstance(this).getMibevelTheme().getBuyButtonColor().getFormattedColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            save.setBackground(wrapDrawable);
        } else {
            save.setBackgroundDrawable(wrapDrawable);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCreditCard();
            }
        });

        // Adds controller slot 1 unless the list already has it. A card matches either by a
        // non-empty, case-insensitively equal accountId, or by all of number, holder, brand, due
        // date and CVV being set and equal, with brand nonzero. A card typed in AddCardActivity
        // usually has no accountId, so it is matched by the full field set.
        if (cardController.getCreditCard1() != null) {
            if (creditCards == null) {
                creditCards = new ArrayList<>();
            }

            boolean first = true;
            for (int i = 0; i < creditCards.size(); i++) {
                if ((!TextUtils.isEmpty(cardController.getCreditCard1().getAccountId()) &&  creditCards.get(i).getAccountId().equalsIgnoreCase(cardController.getCreditCard1().getAccountId())) || (cardController.getCreditCard1().getCVV() != null && cardController.getCreditCard1().getDueDate() != null && cardController.getCreditCard1().getBrand() != 0 && cardController.getCreditCard1().getHolderName() != null && cardController.getCreditCard1().getCardNumber() != null && creditCards.get(i).getCVV() != null && creditCards.get(i).getDueDate() != null && creditCards.get(i).getBrand() != 0 && creditCards.get(i).getHolderName() != null && creditCards.get(i).getCardNumber() != null && creditCards.get(i).getCardNumber().equalsIgnoreCase(cardController.getCreditCard1().getCardNumber()) && creditCards.get(i).getHolderName().equalsIgnoreCase(cardController.getCreditCard1().getHolderName()) && creditCards.get(i).getBrand() == cardController.getCreditCard1().getBrand() && creditCards.get(i).getDueDate().equalsIgnoreCase(cardController.getCreditCard1().getDueDate()) && creditCards.get(i).getCVV().equalsIgnoreCase(cardController.getCreditCard1().getCVV()))) {
                    first = false;
                }
            }

            // A newly added slot-1 card also becomes the selected card, and its installments are
            // checked.
            if (first) {
                creditCards.add(cardController.getCreditCard1());
                creditCard = cardController.getCreditCard1();
                if (creditCard != null) {
                    checkInstallments(creditCard);
                }
            }
        }

        // Slot 2 is merged with the same matching rules but does not change the selection.
        CreditCard card2 = cardController.getCreditCard2();
        if (card2 != null) {
            if (creditCards == null) {
                creditCards = new ArrayList<>();
            }

            boolean first = true;
            for (int i = 0; i < creditCards.size(); i++) {
                if ( (!TextUtils.isEmpty(card2.getAccountId())  && card2.getAccountId().equalsIgnoreCase(creditCards.get(i).getAccountId())) ||( card2.getCVV() != null && card2.getDueDate() != null && card2.getBrand() != 0 && card2.getHolderName() != null && card2.getCardNumber() != null && creditCards.get(i).getCVV() != null && creditCards.get(i).getDueDate() != null && creditCards.get(i).getBrand() != 0 && creditCards.get(i).getHolderName() != null && creditCards.get(i).getCardNumber() != null && creditCards.get(i).getCardNumber().equalsIgnoreCase(card2.getCardNumber()) && creditCards.get(i).getHolderName().equalsIgnoreCase(card2.getHolderName()) && creditCards.get(i).getBrand() == card2.getBrand() && creditCards.get(i).getDueDate().equalsIgnoreCase(card2.getDueDate()) && creditCards.get(i).getCVV().equalsIgnoreCase(card2.getCVV()))) {
                    first = false;
                }
            }

            if (first) {
                creditCards.add(card2);
            }
        }

        // In two-card mode the slot named by CARD_NUMBER (1 or 2) overrides the selection when
        // that slot holds a card.
        if (isTwoCards) {
            if (cardNumber == 1 && cardController.getCreditCard1() != null) {
                creditCard = cardController.getCreditCard1();
            } else if (cardNumber == 2 && cardController.getCreditCard2() != null) {
                creditCard = cardController.getCreditCard2();
            }
        }

        if (creditCards == null) {
            creditCards = new ArrayList<>();
        }

        // With nothing to choose from, AddCardActivity opens at once; onActivityResult finishes
        // this screen if it comes back without a card.
        if (creditCards == null || creditCards.size() == 0) {
            startAddCard();
        }

        // The adapter receives this list; later additions are pushed again through setCreditCards.
        adapter = new MyCardsAdapter(this, creditCards, checkoutInterface.getPaymentInterface());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping makes the shown card the selection, refreshes the CVV and installment
                // text, and re-checks installments.
                creditCard = creditCards.get(position);

                populateScreen();

                if (creditCard != null) {
                    checkInstallments(creditCard);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        installmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstallmentDialog();
            }
        });

        // Moves the pager to the selected card before the first refresh. The snapshot below is
        // taken only after all the selection rules above have run.
        setPagerPosition();
        populateScreen();

        if (creditCard != null) {
            checkInstallments(creditCard);
        }

        oldCreditCard = creditCard;
    }

    /**
     * Takes the installments of the payment method whose id, as a string, equals the card's
     * payment system; when several match, the last one wins. With no installments it resets the
     * cart to one installment of the cart total. When the store hides installments and at most one
     * exists, the row is hidden and the same reset is sent. An empty list with the flag set runs
     * both branches, so two requests go out and isInstallment rises by two.
     */
    private void checkInstallments(CreditCard crCard) {

        List<Installment> installmentList = new ArrayList<>();

        for (PaymentMethod paymentMethod : cart.getPayment().getAvailablePaymentMethods().get(paymentType)) {

            if (crCard.getPaymentSystem().equalsIgnoreCase(String.valueOf(paymentMethod.getId()))) {
                installmentList = paymentMethod.getAvailableInstallments();

            }
        }

        if (installmentList == null || installmentList.size() == 0) {
            reinitilizeInstallments();
        }

        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout) && installmentList != null && installmentList.size() <= 1) {
            hideInstallments();
        }

    }

    /**
     * Sends a single installment worth the whole cart total and hides the selector row.
     */
    private void hideInstallments() {
        Installment installment = new Installment();
        installment.setCount(1);
        installment.setValue(cart.getTotal());
        installmentLayout.setVisibility(View.GONE);
        setInstallment(installment);
    }

    /**
     * Sends a single installment worth the whole cart total but keeps the selector visible.
     */
    private void reinitilizeInstallments() {
        Installment installment = new Installment();
        installment.setCount(1);
        installment.setValue(cart.getTotal());
        setInstallment(installment);
    }

    /**
     * Analytics are set up and the screen name sent on every resume, and torn down in onPause, so
     * the two calls stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis impl = ExternalApis.getInstance();
        impl.initialize(this);
        impl.sendScreen(this, getString(R.string.screen_name_my_cards));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis impl = ExternalApis.getInstance();
        impl.dispose(this);
    }

    /**
     * The result carries the new card as JSON under "CREDIT_CARD", read back with Gson.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cartManager is rebuilt before anything else in this method uses it.
        cartManager = new CartManager(this);
        if (requestCode == REQUEST_ADD_CARD) {
            if (resultCode == RESULT_OK && data != null) {

                Gson gson = new Gson();
                creditCard = gson.fromJson(data.getStringExtra("CREDIT_CARD"), CreditCard.class);

                // Unlike onCreate, duplicates here are detected only by card number and holder
                // name, ignoring case.
                boolean first = true;
                for (CreditCard c : creditCards) {
                    if (c.getCardNumber().equalsIgnoreCase(creditCard.getCardNumber()) && c.getHolderName().equalsIgnoreCase(creditCard.getHolderName())) {
                        first = false;
                    }
                }

                if (first) {
                    creditCards.add(creditCard);
                    if (creditCard != null) {
                        checkInstallments(creditCard);
                    }
                }

                adapter.setCreditCards(creditCards);

                // The CVV typed in AddCardActivity is prefilled.
                cvv.setText(creditCard.getCVV());

                // In two-card mode the new card fills the slot named by CARD_NUMBER and the
                // activity returns at once; otherwise it becomes slot 1 and the pager moves to it.
                if (isTwoCards) {
                    setCreditCardController(creditCard);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    cardController.setCreditCard1(creditCard);
                    setPagerPosition();
                }

            } else if (creditCards == null || creditCards.size() == 0) {
                finish();
            }
        }
    }

    /**
     * Uses the same two matching rules as onCreate. setCurrentItem is called for every matching
     * index, so the last match decides the page.
     */
    private void setPagerPosition() {
        if (creditCard != null && creditCards != null && creditCards.size() != 0) {
            for (int i = 0; i < creditCards.size(); i++) {
                if (creditCards.get(i).getAccountId() != null && creditCard.getAccountId() != null && !TextUtils.isEmpty(creditCard.getAccountId()) && creditCards.get(i).getAccountId().equalsIgnoreCase(creditCard.getAccountId())) {
                    pager.setCurrentItem(i);
                } else if (creditCard.getCVV() != null && creditCard.getDueDate() != null && creditCard.getBrand() != 0 && creditCard.getHolderName() != null && creditCard.getCardNumber() != null && creditCards.get(i).getCVV() != null && creditCards.get(i).getDueDate() != null && creditCards.get(i).getBrand() != 0 && creditCards.get(i).getHolderName() != null && creditCards.get(i).getCardNumber() != null && creditCards.get(i).getCardNumber().equalsIgnoreCase(creditCard.getCardNumber()) && creditCards.get(i).getHolderName().equalsIgnoreCase(creditCard.getHolderName()) && creditCards.get(i).getBrand() == creditCard.getBrand() && creditCards.get(i).getDueDate().equalsIgnoreCase(creditCard.getDueDate()) && creditCards.get(i).getCVV().equalsIgnoreCase(creditCard.getCVV())) {
                    pager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * The CVV field is cleared first, so a card without a stored CVV never shows the previous
     * card's code.
     */
    private void populateScreen() {

        cvv.setText("");
        if (creditCard != null && !TextUtils.isEmpty(creditCard.getCVV())) {
            cvv.setText(creditCard.getCVV());
        }

        // Reads the persisted cart, which cartReturn keeps up to date, not the cart field.
        Cart cartInst = cartManager.getCart();

        if (cartInst.getPayment().getSelectedPaymentMethods() != null && cartInst.getPayment().getSelectedPaymentMethods().size() > 0 && cartInst.getPayment().getSelectedPaymentMethods().get(0).getSelectedInstallment() != null) {

            PaymentMethod paymentMethod = cartInst.getPayment().getSelectedPaymentMethods().get(0);
            Installment selectedInstallment = paymentMethod.getSelectedInstallment();
            List<Installment> installmentList = paymentMethod.getAvailableInstallments();

            // The plain "count × value" label is set first and then read back at the end as the
            // base text for the interest suffix.
            installmentDescription.setText(getString(R.string.label_product_installments, selectedInstallment.getCount(), Methods.floatToStringCurrency(this, selectedInstallment.getValue())));

            // The rate is copied from the available installment with the same count into the
            // selected one, so the helper can describe its interest.
            for (Installment installment : installmentList) {
                if (installment.getCount() == selectedInstallment.getCount()) {
                    selectedInstallment.setRate(installment.getRate());
                }
            }

            installmentDescription.setText(InstallmentHelper.INSTANCE.putInstallmentInterestText(this, selectedInstallment, installmentDescription.getText().toString()));
        }

        // The price footer is refreshed even when no installment is selected.
        this.mibevelCartPricesFooter.setCart(cartInst);
    }

    /**
     * A missing or short CVV always blocks saving. In single-card mode a missing selected
     * installment also blocks it, and the user is told to choose the number of installments.
     */
    protected boolean areFieldsValid() {

        boolean hasError = false;

        if (TextUtils.isEmpty(cvv.getText().toString())) {
            cvv.setError("Código de segurança vazio");
            hasError = true;
        } else if (cvv.getText().toString().length() < 3) {
            cvv.setError("Código de segurança inválido");
            hasError = true;
        }

        // This check reads the cart field, which is refreshed by every successful cart reply.
        if (!isTwoCards && (cart == null || cart.getPayment() == null || cart.getPayment().getSelectedPaymentMethods() == null || cart.getPayment().getSelectedPaymentMethods().size() == 0 || cart.getPayment().getSelectedPaymentMethods().get(0).getSelectedInstallment() == null)) {
            Toast.makeText(this, "Informe o número de parcelas", Toast.LENGTH_LONG).show();
            hasError = true;
        }

        return !hasError;
    }

    /**
     * Builds a fresh card from the selected one plus the typed CVV. If it equals the snapshot by
     * CreditCard.equals, the activity closes without setting a result, so the default
     * RESULT_CANCELED applies, and no request is sent. In two-card mode the card only fills its
     * controller slot. Otherwise it becomes slot 1 and is sent to the cart, and closing waits for
     * cartReturn.
     */
    protected void saveCreditCard() {

        if (!areFieldsValid()) {
            return;
        }

        CreditCard save = new CreditCard();
        save.setCVV(cvv.getText().toString());
        save.setAccountId(creditCard.getAccountId());
        save.setAvailableAddresses(creditCard.getAvailableAddresses());
        save.setBrand(creditCard.getBrand());
        save.setCardNumber(creditCard.getCardNumber());
        save.setDocument(creditCard.getDocument());
        save.setDueDate(creditCard.getDueDate());
        save.setHolderName(creditCard.getHolderName());
        save.setPaymentSystem(creditCard.getPaymentSystem());
        save.setPaymentSystemName(creditCard.getPaymentSystemName());
        save.setType(creditCard.getType());

        if (oldCreditCard != null && oldCreditCard.equals(save)) {
            finish();
            return;
        }

        if (isTwoCards) {
            setCreditCardController(save);
            setResult(RESULT_OK);
            finish();
        } else {
            cardController.setCreditCard1(save);
            setCreditCardPayment();
        }
    }

    /**
     * CARD_NUMBER 2 fills slot 2; any other value, including the default 0, fills slot 1.
     */
    private void setCreditCardController(CreditCard card) {
        if (cardNumber == 2) {
            cardController.setCreditCard2(card);
        } else {
            cardController.setCreditCard1(card);
        }
    }

    /**
     * AddCardActivity is always opened with IS_TWO_CARDS set to true, whatever mode this screen is
     * in.
     */
    protected void startAddCard() {
        Intent intent = new Intent(MyCardsActivity.this, AddCardActivity.class);
        intent.putExtra(IS_TWO_CARDS, true);
        startActivityForResult(intent, REQUEST_ADD_CARD);
    }

    /**
     * The add item is tinted to match the navigation icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);

        MenuItem item = menu.findItem(R.id.menu_add_item);

        tintNavigationIcon(item);

        return true;
    }

    /**
     * While the toast is showing, any menu tap, up included, only dismisses it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toast.isShow()) {
            toast.cancel();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_add_item) {
            startAddCard();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void createToolbar() {
        setTitle(getResources().getString(R.string.title_activity_my_cards));
        setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String CARD_NUMBER = "CARD_NUMBER";
    public static final String IS_TWO_CARDS = "IS_TWO_CARDS";
    public static final String PAYMENT_TYPE_EXTRA = "PaymentTypeExtra";

    /**
     * Shows one radio button per installment of the selected card's payment method. Button ids are
     * 100 plus the index and tags hold the index. For example, picking the third option gives id
     * 102 and tag 2, which selects installmentList.get(2). If no method matches, the dialog opens
     * with no options.
     */
    private void openInstallmentDialog() {

        final View child = LayoutInflater.from(this).inflate(R.layout.dialog_my_cards_select_installment, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final RadioGroup radioGroup = (RadioGroup) child.findViewById(R.id.dialog_my_cards_radio_group);
        MibevelButton cancel = (MibevelButton) child.findViewById(R.id.dialog_my_cards_cancel_btn);
        MibevelButton ok = (MibevelButton) child.findViewById(R.id.dialog_my_cards_ok_btn);

        List<Installment> installmentList = new ArrayList<>();

        for (PaymentMethod paymentMethod : cart.getPayment().getAvailablePaymentMethods().get(paymentType)) {

            if (creditCard.getPaymentSystem().equalsIgnoreCase(String.valueOf(paymentMethod.getId()))) {
                installmentList = paymentMethod.getAvailableInstallments();
            }
        }

        RadioButton[] radios = new RadioButton[installmentList.size()];
        for (int i = 0; i < installmentList.size(); i++) {
            Installment installment = installmentList.get(i);

            radios[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.adapter_mibevel_selection_radio, radioGroup, false);
            radioGroup.addView(radios[i]);

            String description = getString(R.string.label_product_installments, installment.getCount(), Methods.floatToStringCurrency(this, installment.getValue()));
            description = InstallmentHelper.INSTANCE.putInstallmentInterestText(this, installment, description);
            radios[i].setText(description);

            // Offsetting ids by 100 keeps them positive, so -1 can still mean nothing is checked.
            radios[i].setId(100 + i);
            radios[i].setTag(i);
        }

        final Dialog dialog = new Dialog(this);
        dialog.addContentView(child, layoutParams);
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int selected = radioGroup.getCheckedRadioButtonId();
                // findViewById runs before the -1 test, but check is dereferenced only after that
                // test passes.
                RadioButton check = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                // With nothing checked, OK does nothing and the dialog stays open.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    return;
                }

                if (check.getTag() != null) {

                    // The list is looked up again from the current cart, and the tag index is
                    // applied to it.
                    List<Installment> installmentList = new ArrayList<>();

                    for (PaymentMethod paymentMethod : cart.getPayment().getAvailablePaymentMethods().get(paymentType)) {

                        if (creditCard.getPaymentSystem().equalsIgnoreCase(String.valueOf(paymentMethod.getId()))) {
                            installmentList = paymentMethod.getAvailableInstallments();
                        }
                    }

                    setInstallment(installmentList.get(Integer.parseInt(check.getTag().toString())));
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * The counter is raised before sending, so cartReturn treats the reply as an installment
     * change and refreshes instead of finishing. The request carries the count and method id, plus
     * the account id when there is one, but no amount.
     */
    private void setInstallment(Installment installment) {
        showLoadingDialog();
        isInstallment = isInstallment + 1;
        List<AddPayment> addPaymentList = new ArrayList<>();

        AddPayment addPayment = new AddPayment();
        addPayment.setInstallment(installment.getCount());
        addPayment.setMethodId(creditCard.getPaymentSystem());
        if (!TextUtils.isEmpty(creditCard.getAccountId())) {
            addPayment.setAccountId(creditCard.getAccountId());
        }
        addPaymentList.add(addPayment);

        PaymentRequest paymentService = new PaymentRequest();
        paymentService.setCartId(cartManager.getCartId());
        paymentService.setPayments(addPaymentList);

        CartService.getInstance(this).setPayment(paymentService, cartReturn);
    }

    /**
     * Sends the chosen card with the installment count already selected in the stored cart and the
     * full cart total as its value, keeping the cart's gift cards. The counter is not raised, so a
     * successful reply closes the activity with RESULT_OK.
     */
    private void setCreditCardPayment() {
        showLoadingDialog();
        List<AddPayment> addPaymentList = new ArrayList<>();

        AddPayment addPayment = new AddPayment();
        if (!TextUtils.isEmpty(creditCard.getAccountId())) {
            addPayment.setAccountId(creditCard.getAccountId());
        }
        // The cart is reloaded so the installment count comes from the most recently stored cart.
        cart = cartManager.getCart();

        addPayment.setMethodId(creditCard.getPaymentSystem());
        addPayment.setInstallment(cart.getPayment().getSelectedPaymentMethods().get(0).getSelectedInstallment().getCount());
        addPayment.setValue(cart.getTotal());

        addPaymentList.add(addPayment);

        PaymentRequest paymentService = new PaymentRequest();
        paymentService.setCartId(cartManager.getCartId());
        paymentService.setPayments(addPaymentList);
        paymentService.setGiftCards(cart.getPayment().getGiftCards());

        CartService.getInstance(this).setPayment(paymentService, cartReturn);
    }
}
