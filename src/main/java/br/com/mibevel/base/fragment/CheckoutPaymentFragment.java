/*
 * Runs the checkout payment step: it loads the stored cart into the RecyclerView adapter and the
 * price footer, and reacts to the adapter's item clicks. Depending on the type clicked, it opens a
 * card screen, the special gift card module or a chooser dialog, or it sends a PaymentRequest to
 * CartService. All four CartService requests report to the shared cartReturn callback, which
 * passes the updated cart to setPaymentReturn; that method either repopulates the screen after a
 * gift card or moves forward through nextClick. nextClick calls checkoutListener.nextStep only
 * when the selection is complete: a gift card that covers the total, or the cards the selected
 * type needs are filled in CardController. onCreateView must run before populateScreen, because it
 * creates the adapter, the footer and the next button.
 */
package br.com.mibevel.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.mibevel.base.MyCardsActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.SpecialGiftCardActivity;
import br.com.mibevel.base.TwoCardsActivity;
import br.com.mibevel.base.adapter.CheckoutPaymentAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddPayment;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.GiftCard;
import br.com.mibevel.provider.model.Installment;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.PaymentMethod;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;
import com.mercadopago.model.Payment;
import com.mercadopago.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que representa a tela de pagamento do Checkout
 */
public class CheckoutPaymentFragment extends MibevelBaseFragment implements CheckoutPaymentAdapter.CheckoutPaymentListener {
    /**
     * Receives the cart and the selected method from populateScreen, and calls back into this
     * fragment through clickItem and applyGiftCard.
     */
    protected CheckoutPaymentAdapter adapter;
    protected RecyclerView recyclerView;
    private MibevelCartPricesFooter footer;
    private Button next;
    /**
     * Singleton that holds up to two credit cards; nextClick and setPaymentReturn read it to
     * decide whether card data is complete.
     */
    private CardController cardController;
    protected CartManager cartManager;
    protected MibevelCheckoutController.Listener checkoutListener;

    private View view;

    /**
     * Set to true by applyGiftCard and cleared by the next setPaymentReturn; it chooses between
     * the gift card branch and the auto-advance branch there.
     */
    private boolean isGiftCard;
    private MibevelToastNotification toast;
    /**
     * Assigned only in newInstance; the adapter receives it, and nextClick asks it how many cards
     * a payment type needs.
     */
    protected CheckoutInterface.CheckoutPaymentInterface paymentInterface;

    /**
     * Shared by every setPayment call, so each request ends in the same place whichever payment
     * path started it.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart result) {
            // Each request disables next before it is sent, so both outcomes turn it back on.
            next.setEnabled(true);
            setPaymentReturn(result);
        }

        @Override
        public void returnError(MibevelError error) {
            // The error path skips setPaymentReturn, so it has to close the loading dialog itself.
            dismissLoadingDialog();
            next.setEnabled(true);
            showError(error);
        }
    };

    /**
     * @return instancia de um Fragment de pagamento
     */
    public static CheckoutPaymentFragment newInstance(CheckoutInterface.CheckoutPaymentInterface paymentInterface) {
        CheckoutPaymentFragment fragment = new CheckoutPaymentFragment();
        fragment.paymentInterface = paymentInterface;

        // The arguments bundle stays empty; the payment interface is passed through the field
        // instead.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads and saves the stored cart that every method here works on.
        cartManager = new CartManager(getContext());
        cardController = CardController.getInstance();
        // The hosting context must implement MibevelCheckoutController.Listener, otherwise this
        // cast throws ClassCastException.
        checkoutListener = (MibevelCheckoutController.Listener) getContext();
        toast = MibevelToastNotification.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repopulates every time the fragment becomes visible, so changes made in the card
        // activities, which are started without a result, show up on return.
        populateScreen();

        // Initialized here and disposed of in onPause, so the pair matches the visible lifetime of
        // the fragment.
        ExternalApis.getInstance().initialize(getContext());
        ExternalApis.getInstance().sendScreen(getActivity(), getString(R.string.screen_name_checkout_payment));
    }

    @Override
    public void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 12, the result carries a JSON "payment" extra that JsonUtil parses; a
        // toast appears only when parsing yields null, and a parsed payment causes no further
        // action here.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String paymentJson = data.getStringExtra("payment");
                Payment payment = JsonUtil.getInstance().fromJson(paymentJson, Payment.class);
                if (payment == null) {
                    Toast.makeText(getActivity(), "O pagamento não foi concluído", Toast.LENGTH_LONG).show();
                }
            } else if (data != null) {
                data.hasExtra("mpException");
            }
        } else if(requestCode == SpecialGiftCardActivity.REQUEST_CODE){
            // The gift card comes back as JSON under the "SPECIAL GIFT CARD" extra; Gson parses it
            // and it is sent at once as a gift card payment.
            if(resultCode == Activity.RESULT_OK){
                setSpecialGiftCardPayment(new Gson().fromJson(data.getStringExtra("SPECIAL GIFT CARD"), GiftCard.class));
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps references to the recycler, the footer and the next button, which later methods
        // use without null checks.
        view = inflater.inflate(R.layout.fragment_checkout_payment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_checkout_payment_recycler);
        footer = (MibevelCartPricesFooter) view.findViewById(R.id.cart_footer);
        next = (Button) view.findViewById(R.id.fragment_checkout_payment_payment_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextClick();
            }
        });

        Methods.hideKeyboard(getContext(), next);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // This fragment is passed in as the adapter's listener, which is how clickItem and
        // applyGiftCard are reached.
        adapter = new CheckoutPaymentAdapter(getContext(), this, paymentInterface);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Método que popula a tela de pagamento
     */
    protected void populateScreen() {
        // The cart may be null here; setPaymentSelected checks for that on its own.
        Cart cart = cartManager.getCart();
        adapter.setPayment(cart);
        footer.setCart(cart);
        setPaymentSelected();
    }

    /**
     * Método que seleciona algum meio de pagamento do Carrinho
     */
    protected void setPaymentSelected() {
        // Only the first selected method is highlighted. A null cart, a null payment, a null list
        // or an empty list all clear the selection by passing null.
        if (cartManager.getCart() != null && cartManager.getCart().getPayment() != null && cartManager.getCart().getPayment().getSelectedPaymentMethods() != null && cartManager.getCart().getPayment().getSelectedPaymentMethods().size() != 0) {
            adapter.setPaymentSelected(cartManager.getCart().getPayment().getSelectedPaymentMethods().get(0));
        } else {
            adapter.setPaymentSelected(null);
        }
    }

    /**
     * Método que valida o click de Next
     */
    protected void nextClick() {
        // The step event is sent before validation, so it is recorded even when the dialog blocks
        // progress.
        ExternalApis.getInstance().sendChangeCheckoutStep(getContext().getString(R.string.label_next));
        // A first gift card whose balance covers the total skips every other check. For example, a
        // balance of 150.0 against a total of 120.0 reports type code 10 and advances.
        if (cartManager.getCart().getPayment() != null && cartManager.getCart().getPayment().getGiftCards() != null && cartManager.getCart().getPayment().getGiftCards().size() > 0 &&
                cartManager.getCart().getPayment().getGiftCards().get(0) != null &&
                cartManager.getCart().getPayment().getGiftCards().get(0).getBalance() >= cartManager.getCart().getTotal()) {

            ExternalApis.getInstance().sendSetPaymentMethod(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(10));
            checkoutListener.nextStep();
            return;
        }

        // Validation uses the type of the first selected method only.
        if (cartManager.getCart().getPayment() != null && cartManager.getCart().getPayment().getSelectedPaymentMethods() != null && cartManager.getCart().getPayment().getSelectedPaymentMethods().size() > 0) {
            int type = cartManager.getCart().getPayment().getSelectedPaymentMethods().get(0).getType();
            // When the first method is type 2 and exactly two methods are selected, the type
            // becomes -1, the same code clickItem uses for the two-card screen; requireCard is
            // then asked about -1.
            if (type == 2 && cartManager.getCart().getPayment().getSelectedPaymentMethods().size() == 2) {
                type = -1;
            }
            // The count returned decides which card slots must be filled: 0 needs none and
            // advances at once.
            int cardCount = paymentInterface.requireCard(type);
            if (cardCount == 0) {
                br.com.mibevel.externalapis.ExternalApis.INSTANCE.sendSetPaymentMethod(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(type));
                checkoutListener.nextStep();
                return;
            }
            // One card is required: card 1 must have a number, and card 2 must be absent or have
            // an empty number.
            if (cardCount == 1 && cardController.getCreditCard1() != null && !TextUtils.isEmpty(cardController.getCreditCard1().getCardNumber())
                    && (cardController.getCreditCard2() == null || TextUtils.isEmpty(cardController.getCreditCard2().getCardNumber()))) {
                br.com.mibevel.externalapis.ExternalApis.INSTANCE.sendSetPaymentMethod(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(type));
                checkoutListener.nextStep();
                return;
            }

            // Two cards are required: both slots must hold a non-empty number.
            if (cardCount == 2 && cardController.getCreditCard1() != null && !TextUtils.isEmpty(cardController.getCreditCard1().getCardNumber())
                    && cardController.getCreditCard2() != null && !TextUtils.isEmpty(cardController.getCreditCard2().getCardNumber())) {
                br.com.mibevel.externalapis.ExternalApis.INSTANCE.sendSetPaymentMethod(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(type));
                checkoutListener.nextStep();
                return;
            }

        }

        // Reached when nothing is selected, when the card count is not 0, 1 or 2, or when the card
        // slots do not match the count.
        MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.title_oops);
        dialog.setDescription(R.string.error_choose_payment_method);
        dialog.show();
    }


    /**
     * Método que atualiza o Carrinho com o retorno do pagamento
     *
     * @param cart atualização do carrinho
     */
    public void setPaymentReturn(Cart cart) {
        // Every response ends a pending request, so the loading dialog closes before any branch
        // runs.
        dismissLoadingDialog();

        // A null cart leaves the stored cart untouched but still resets the gift card flag, so the
        // next response is treated normally.
        if (cart == null) {
            isGiftCard = false;
            return;
        }

        // Saved first, so the populateScreen and nextClick calls below read the new cart through
        // cartManager.
        cartManager.saveCart(cart);
        // Shown whenever the first message has text, whichever request produced the response.
        if (cart.getMessages() != null && cart.getMessages().size() > 0 && cart.getMessages().get(0).getMessage() != null) {
            toast.setMessages(cart.getMessages());
            toast.show();
        }

        // The flag is cleared at once, so only the response to the applyGiftCard request takes
        // this branch.
        if (isGiftCard) {
            isGiftCard = false;

            // The first message is shown a second time here as a long system toast.
            if (cart.getMessages() != null && cart.getMessages().size() > 0 && cart.getMessages().get(0) != null
                    && !TextUtils.isEmpty(cart.getMessages().get(0).getMessage())) {
                Toast.makeText(getContext(), cart.getMessages().get(0).getMessage(), Toast.LENGTH_LONG).show();
            }

            // Warns when the first gift card's balance reaches the total. The label is "Vale
            // Presente" unless the store configures a non-empty giftCardName.
            if (cart != null && cart.getPayment() != null && cart.getPayment().getGiftCards() != null && cart.getPayment().getGiftCards().size() > 0 &&
                    cart.getPayment().getGiftCards().get(0) != null &&
                    cart.getPayment().getGiftCards().get(0).getBalance() >= cart.getTotal()) {

                String voucher = "Vale Presente";

                if (!TextUtils.isEmpty(StoreConfig.getInstance(getContext()).getConfigurationString(ConfigurationEnum.giftCardName))) {
                    voucher = StoreConfig.getInstance(getContext()).getConfigurationString(ConfigurationEnum.giftCardName);
                }

                MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.WARNING);
                dialog.setTitle(R.string.title_alert_voucher_full);
                dialog.setDescription(getString(R.string.text_alert_voucher_full, voucher));
                dialog.show();
            }
            // After a gift card the screen is only refreshed; the user has to press next to
            // advance.
            populateScreen();
        } else {
            // Otherwise it advances on its own when a method is selected: type 2 only when card 1
            // has a number, and any other type always. This reads the cart just saved, and it
            // assumes getPayment() is non-null.
            if (cart.getPayment().getSelectedPaymentMethods() != null && cart.getPayment().getSelectedPaymentMethods().size() > 0) {
                if (cartManager.getCart().getPayment().getSelectedPaymentMethods().get(0).getType() == 2 && cardController.getCreditCard1() != null && !TextUtils.isEmpty(cardController.getCreditCard1().getCardNumber())) {
                    nextClick();
                } else if (cartManager.getCart().getPayment().getSelectedPaymentMethods().get(0).getType() != 2) {
                    nextClick();
                }
            }
        }

    }

    /**
     * Método que inicia a ação de click de um item de um meio de pagamento
     *
     * @param type tipo do meio de pagamento
     */
    @Override
    public void clickItem(int type) {
        // Maps adapter item types to actions: 2 opens the single-card screen, -1 the two-card
        // screen, 10 the home payment chooser, 6 and any unlisted type send a request directly,
        // and -2 opens the special gift card module.
        switch (type) {
            case 2:
                startCreditCardActivity();
                break;
            case -1:
                startTwoCreditCardActivity();
                break;
            case 10:
                startHomePayment();
                break;
            case 6:
                startMercadoPago();
                break;
            case -2:
                startGiftCardProvider();
                break;
            default:
                startSimplePayment(type);
                break;
        }
    }

    private void startGiftCardProvider() {
        // Sends the first special gift card, and its result returns through onActivityResult with
        // code SpecialGiftCardActivity.REQUEST_CODE.
        RedirectController.redirect(getActivity(), ModuleName.SPECIAL_GIFT_CARD, SpecialGiftCardActivity.REQUEST_CODE,
                cartManager.getCart().getPayment().getSpecialGiftCards().get(0));
    }

    /**
     * Sends the first available method listed under type 6 as one installment of the whole cart
     * total, carrying the cart's current gift cards along.
     */
    private void startMercadoPago() {
        showLoadingDialog();

        List<AddPayment> payments = new ArrayList<>();
        AddPayment payment = new AddPayment();
        payment.setMethodId(String.valueOf(cartManager.getCart().getPayment().getAvailablePaymentMethods().get(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(6)).get(0).getId()));
        payment.setInstallment(1);
        payment.setValue(cartManager.getCart().getTotal());
        payments.add(payment);
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setCartId(cartManager.getCartId());
        paymentRequest.setPayments(payments);
        paymentRequest.setGiftCards(cartManager.getCart().getPayment().getGiftCards());

        // Kept disabled until cartReturn answers, so a second request cannot start while this one
        // is pending.
        next.setEnabled(false);

        CartService.getInstance(getContext()).setPayment(paymentRequest, cartReturn);

    }

    private void startTwoCreditCardActivity() {
        // Started without a result; the cards chosen there are read from CardController and the
        // refreshed cart in onResume.
        Intent intent = new Intent(getContext(), TwoCardsActivity.class);
        startActivity(intent);
    }

    private void startHomePayment() {
        // With exactly one method under type 10 the request is sent directly; otherwise the user
        // picks one from a radio dialog.
        final List<PaymentMethod> paymentMethods = cartManager.getCart().getPayment().getAvailablePaymentMethods().get(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(10));
        if (paymentMethods.size() == 1) {
            setHomePayment(paymentMethods.get(0));
        } else {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_home_payment_selected, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.dialog_home_payment_radio_group);
            MibevelButton cancel = (MibevelButton) view.findViewById(R.id.dialog_my_cards_cancel_btn);
            MibevelButton ok = (MibevelButton) view.findViewById(R.id.dialog_my_cards_ok_btn);

            // Each button gets id 100 + i and tag i, and the tag maps the checked button back to
            // its list index. For example, the third method gets id 102 and tag 2, which leads to
            // paymentMethods.get(2).
            final RadioButton[] rb = new RadioButton[paymentMethods.size()];
            for (int i = 0; i < paymentMethods.size(); i++) {

                rb[i] = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.adapter_mibevel_selection_radio, radioGroup, false);

                radioGroup.addView(rb[i]);
                rb[i].setText(paymentMethods.get(i).getName());
                rb[i].setButtonDrawable(getImageHomePayment(paymentMethods.get(i).getBrand()));
                rb[i].setId(100 + i);
                rb[i].setTag(i);
            }

            // The inflated view is added to a plain Dialog with wrap-content size.
            final Dialog dialog = new Dialog(getContext());
            dialog.addContentView(view, lp);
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
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    // With no button checked the click is ignored and the dialog stays open.
                    if (radioGroup.getCheckedRadioButtonId() == -1) {
                        return;
                    } else if (radioButton.getTag() != null) {
                        setHomePayment(paymentMethods.get(Integer.parseInt(radioButton.getTag().toString())));
                    }

                    // Closes after a selection; the request itself was already sent by
                    // setHomePayment.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Marks the returned card as in use and sends it as the only gift card, without any payments
     * list.
     */
    private void setSpecialGiftCardPayment(GiftCard code){
        showLoadingDialog();

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setCartId(cartManager.getCartId());
        List<GiftCard> giftCardList = new ArrayList<>();
        code.setInUse(true);
        giftCardList.add(code);
        paymentRequest.setGiftCards(giftCardList);

        next.setEnabled(false);

        CartService.getInstance(getContext()).setPayment(paymentRequest, cartReturn);
    }

    /**
     * Builds one payment of the whole cart total in a single installment for the chosen method,
     * and keeps the cart's existing gift cards.
     */
    private void setHomePayment(PaymentMethod paymentMethod) {
        showLoadingDialog();

        List<AddPayment> payments;
        payments = new ArrayList<>();
        AddPayment payment = new AddPayment();
        payment.setMethodId(String.valueOf(paymentMethod.getId()));
        payment.setInstallment(1);
        payment.setValue(cartManager.getCart().getTotal());
        payments.add(payment);

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setCartId(cartManager.getCartId());
        paymentRequest.setPayments(payments);
        paymentRequest.setGiftCards(cartManager.getCart().getPayment().getGiftCards());

        next.setEnabled(false);

        CartService.getInstance(getContext()).setPayment(paymentRequest, cartReturn);
    }

    /**
     * Brand codes 18, 19 and 20 each have their own icon; any other brand gets the placeholder
     * card icon.
     */
    private int getImageHomePayment(int brand) {
        switch (brand) {
            case 18:
                return R.drawable.icon_maquina_cartao;
            case 19:
                return R.drawable.icon_vale_alimentacao;
            case 20:
                return R.drawable.icon_dinheiro;
        }

        return R.drawable.place_cartao;
    }

    /**
     * Resolves an installment before sending; the two-argument overload does the actual request.
     */
    private void setSimplePayment(PaymentMethod paymentMethod) {

        Installment selectedInstallment = paymentMethod.getSelectedInstallment();
        // The installment is chosen in this order: the method's own selection, then its first
        // available installment, then a single installment built from the stored cart total. With
        // no stored cart it reports MibevelError(-1) and sends nothing.
        if (selectedInstallment == null && paymentMethod.getAvailableInstallments() != null && paymentMethod.getAvailableInstallments().size() > 0) {
            selectedInstallment = paymentMethod.getAvailableInstallments().get(0);
        }

        if (selectedInstallment == null) {
            selectedInstallment = new Installment();
            selectedInstallment.setCount(1);
            Cart cart = CartRepository.Companion.getInstance(getContext()).getCart();
            if (cart != null) {
                selectedInstallment.setTotal(cart.getTotal());
                selectedInstallment.setValue(cart.getTotal());
            } else {
                selectedInstallment = null;
            }

        }

        if (selectedInstallment != null) {
            setSimplePayment(paymentMethod, selectedInstallment);
        } else {
            showError(new MibevelError(-1));
        }
    }

    /**
     * Only the installment count is used: the value is always the cart total. For example, count 3
     * sends installment 3 with value equal to cart.getTotal(), not the installment's own total.
     */
    private void setSimplePayment(PaymentMethod paymentMethod, Installment installment) {
        showLoadingDialog();

        AddPayment payment = new AddPayment();
        payment.setMethodId(String.valueOf(paymentMethod.getId()));
        payment.setInstallment(installment.getCount());
        payment.setValue(cartManager.getCart().getTotal());

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setCartId(cartManager.getCartId());

        paymentRequest.setPayments(new ArrayList<AddPayment>());
        paymentRequest.getPayments().add(payment);
        // Existing gift cards are sent again so the request keeps them.
        paymentRequest.setGiftCards(cartManager.getCart().getPayment().getGiftCards());

        next.setEnabled(false);

        CartService.getInstance(getContext()).setPayment(paymentRequest, cartReturn);
    }

    /**
     * Uses the first method available under the key for this type.
     */
    private void startSimplePayment(int type) {
        PaymentMethod paymentMethod = cartManager.getCart().getPayment().getAvailablePaymentMethods().get(br.com.mibevel.provider.model.Payment.PaymentType.INSTANCE.toString(type)).get(0);
        setSimplePayment(paymentMethod);
    }

    private void startCreditCardActivity() {
        // Started without a result; the card chosen there is picked up through CardController and
        // the onResume refresh.
        Intent intent = new Intent(getContext(), MyCardsActivity.class);
        startActivity(intent);
    }

    /**
     * Resends every selected method with its selected installment's count and total, together with
     * one new gift card that holds only the typed redemption code. This replaces the cart's gift
     * card list with that single card.
     */
    @Override
    public void applyGiftCard(String code) {
        showLoadingDialog();

        List<AddPayment> payments = new ArrayList<>();
        List<PaymentMethod> paymentMethodList = cartManager.getCart().getPayment().getSelectedPaymentMethods();
        if (paymentMethodList != null && !paymentMethodList.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethodList) {
                AddPayment payment = new AddPayment();
                payment.setMethodId(String.valueOf(paymentMethod.getId()));
                payment.setInstallment(paymentMethod.getSelectedInstallment().getCount());
                payment.setValue(paymentMethod.getSelectedInstallment().getTotal());
                payments.add(payment);
            }
        }

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setCartId(cartManager.getCartId());
        paymentRequest.setPayments(payments);
        GiftCard giftCard = new GiftCard();
        giftCard.setRedemptionCode(code);
        List<GiftCard> giftCards = new ArrayList<>();
        giftCards.add(giftCard);
        paymentRequest.setGiftCards(giftCards);

        next.setEnabled(false);

        CartService.getInstance(getContext()).setPayment(paymentRequest, cartReturn);
        // Marks the pending response so that setPaymentReturn handles it in the gift card branch
        // instead of auto-advancing.
        isGiftCard = true;
    }

}
