/*
 * Exercises checkout against the backend, from a cart built on the server to the order or the
 * refusal it gets. Each test first builds the cart with fillCart, which chains CartService calls
 * through call and send. Those helpers save every reply cart into CartManager, so the screens and
 * later requests read the same cart and id. The tests then move through CheckoutActivity by
 * clicking children of the checkout_controller step bar by index, or call CartService directly for
 * rules the backend enforces. Waits are done by running the host in 100 ms slices, up to 100
 * times, until a callback stores a reply.
 */
package br.com.mibevel.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.AddCardActivity;
import br.com.mibevel.base.CartActivity;
import br.com.mibevel.base.CheckoutActivity;
import br.com.mibevel.base.MyCardsActivity;
import br.com.mibevel.base.PlaceOrderViewActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.WebviewActivity;
import br.com.mibevel.base.fragment.CheckoutPaymentFragment;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.orders.presentation.list.OrderListActivity;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.AddPayment;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;

import com.google.gson.Gson;
import com.mercadopago.core.MercadoPagoCheckoutActivity;

/** Checkout from a filled cart to the placed order, and the rules the backend keeps. */
public class CheckoutTest extends StartedAppTestBase {

    @Before
    public void forgetCards() {
        // Both saved card slots are cleared before each test, so a card one test stores never
        // shows up in another.
        CardController.getInstance().setCreditCard1(null);
        CardController.getInstance().setCreditCard2(null);
    }

    /**
     * A logged client edits the name at the profile step, gets her saved address at the address
     * step (her cart has none) and closes the cart (bank slip set) from the resume step; the order is
     * confirmed and shows in the client's orders.
     */
    @Test
    public void resumeStepPlacesTheOrderAndShowsTheConfirmation() {
        // No postal code is passed, so the cart has no address yet. The address step must supply
        // the client's saved one, which the assertion after the profile step looks for.
        fillCart(null, "401");
        ClientData maria = new ClientData();
        maria.setToken("tk-maria");
        // Saving client data with a token sets up the logged client. After the profile step, the
        // cart is asserted to be logged.
        ClientUtils.save(maria);
        RedirectController.redirect(home, ModuleName.CHECKOUT);
        CheckoutActivity checkout = host.runUntil(CheckoutActivity.class, 10000);
        host.run(1000);
        ((ViewGroup) checkout.findViewById(R.id.checkout_controller)).getChildAt(0).performClick();
        host.run(1000);
        ((EditText) checkout.findViewById(R.id.name_personal_info)).setText("Maria Clara");
        checkout.findViewById(R.id.checkout_profile_next).performClick();
        host.run(1000);
        assertTrue(CartManager.INSTANCE.getCart().isLogged());
        assertTrue(host.describe(checkout), host.describe(checkout).contains("Avenida Paulista, 1000 - Apto 51"));
        // every step before the resume is complete, so the step bar opens it
        ((ViewGroup) checkout.findViewById(R.id.checkout_controller)).getChildAt(3).performClick();
        host.run(1000);
        assertTrue(host.describe(checkout), host.describe(checkout).contains("Boleto bancário"));

        // On the resume step this button places the order. Confirmation may take a while, hence
        // the twenty-second wait.
        checkout.findViewById(R.id.go_to_paymenyt_button).performClick();
        PlaceOrderViewActivity placed = host.runUntil(PlaceOrderViewActivity.class, 20000);
        assertNotNull(host.describe(host.current()), placed);
        assertTrue(host.describe(placed), host.describe(placed).contains("7001"));

        // The confirmation screen gets the order as JSON in an intent extra under its ORDER key.
        // Decoding it checks the backend's answer directly rather than the rendered screen.
        Order order = new Gson().fromJson(placed.getIntent().getStringExtra(PlaceOrderViewActivity.Companion.getORDER()), Order.class);
        assertEquals("7001", order.getOrderId());
        assertEquals(4, order.getPaymentData().get(0).getType());
        assertEquals(47, order.getPaymentData().get(0).getBankSlipCode().length());
        assertEquals("Maria Clara", order.getCart().getClient().getFirstName());
        // Placing the order leaves the local cart without items.
        assertTrue(CartManager.INSTANCE.getCart().getItems().isEmpty());

        RedirectController.redirect(placed, ModuleName.ORDER_LIST);
        Activity orders = host.runUntil(OrderListActivity.class, 10000);
        // The order list loads asynchronously, so the host is run in 100 ms steps, up to ten
        // seconds, until the order number shows.
        for (int i = 0; i < 100 && !host.describe(orders).contains("Pedido 7001"); i++) host.run(100);
        assertTrue(host.describe(orders), host.describe(orders).contains("Pedido 7001"));
    }

    /** The add-card form refuses a number no method knows and hands back a valid card with its brand. */
    @Test
    public void addCardRefusesAnUnknownNumberAndReturnsAValidCard() {
        fillCart("01310-100", null);
        // Started for a result so the result code and intent can be read from the activity's
        // shadow once it finishes.
        Intent intent = new Intent(home, AddCardActivity.class);
        home.startActivityForResult(intent, 1);
        AddCardActivity add = host.runUntil(AddCardActivity.class, 10000);
        ((EditText) add.findViewById(R.id.add_card_name_edit)).setText("MARIA SOUZA");
        ((EditText) add.findViewById(R.id.add_card_validate_edit)).setText("1230");
        ((EditText) add.findViewById(R.id.add_card_cvv_edit)).setText("123");

        ((EditText) add.findViewById(R.id.add_card_number_edit)).setText("9111111111111111");
        // Gives the form a second to handle the typed number before saving.
        host.run(1000);
        add.findViewById(R.id.add_card_save).performClick();
        host.run(300);
        // A refused number keeps the form open and shows a dialog. The dialog is dismissed before
        // the next attempt.
        assertFalse(add.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) add.findViewById(R.id.add_card_number_edit)).setText("4111111111111111");
        host.run(1000);
        add.findViewById(R.id.add_card_save).performClick();
        host.run(300);
        // A valid number finishes the form with RESULT_OK.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        // The card comes back as JSON under the "CREDIT_CARD" extra. Only name, validity, code and
        // number were typed, so the payment system and brand checked below were set by the form
        // from the number.
        CreditCard card = new Gson().fromJson(Shadows.shadowOf(add).getResultIntent().getStringExtra("CREDIT_CARD"), CreditCard.class);
        assertEquals("4111111111111111", card.getCardNumber());
        assertEquals("201", card.getPaymentSystem());
        assertEquals(3, card.getBrand());
    }

    /** The saved card screen keeps a security code of fewer than three digits from the payment. */
    @Test
    public void myCardsRefusesAShortSecurityCode() {
        fillCart("01310-100", "201");
        CreditCard card = new CreditCard();
        card.setCardNumber("4111111111111111");
        card.setHolderName("MARIA SOUZA");
        card.setCVV("123");
        card.setDueDate("12/30");
        card.setBrand(3);
        card.setPaymentSystem("201");
        // The card goes in the first saved slot, which is the one MyCardsActivity shows.
        CardController.getInstance().setCreditCard1(card);
        home.startActivity(new Intent(home, MyCardsActivity.class));
        MyCardsActivity cards = host.runUntil(MyCardsActivity.class, 10000);
        host.run(1000);

        ((EditText) cards.findViewById(R.id.my_cards_cvv)).setText("12");
        // The code typed is two digits. Saving must leave the screen open and keep the stored
        // card's code at "123".
        cards.findViewById(R.id.my_cards_save).performClick();
        host.run(1000);
        assertFalse(cards.isFinishing());
        assertEquals("123", CardController.getInstance().getCreditCard1().getCVV());
    }

    /**
     * A voucher covering the total completes the payment step alone; an unknown code is refused;
     * a voucher covering part of it takes the bank slip for the rest.
     */
    @Test
    public void voucherPaysTheWholeCartAndAnUnknownCodeIsRefused() {
        // The cart gets an address but no payment method, leaving the payment step to the vouchers
        // and the method picked below.
        fillCart("01310-100", null);
        RedirectController.redirect(home, ModuleName.CHECKOUT);
        CheckoutActivity checkout = host.runUntil(CheckoutActivity.class, 10000);
        ((ViewGroup) checkout.findViewById(R.id.checkout_controller)).getChildAt(2).performClick();
        host.run(1000);
        // The fragment inside checkout_container is the payment step opened by the third child of
        // the step bar.
        CheckoutPaymentFragment payment = (CheckoutPaymentFragment) fragment(checkout);

        // An unknown code must leave the cart's gift card list empty.
        payment.applyGiftCard("NAOEXISTE");
        host.run(1000);
        assertTrue(CartManager.INSTANCE.getCart().getPayment().getGiftCards().isEmpty());

        payment.applyGiftCard("vale1000");
        host.run(1000);
        Cart cart = CartManager.INSTANCE.getCart();
        // The value applied from the voucher equals the cart total, within a tenth of a cent.
        assertEquals(cart.getTotal(), cart.getPayment().getGiftCards().get(0).getValue(), 0.001);
        assertEquals("O vale-presente já cobre o valor total da compra.", ((br.com.mibevel.utils.ui.dialog.MibevelDialog) ShadowDialog.getLatestDialog()).getDescription());
        // The payment counts as complete with the voucher alone, with no method selected.
        assertTrue(new br.com.mibevel.base.checkout.CheckoutController(checkout).isPaymentComplete(cart));

        payment.applyGiftCard("vale50");
        host.run(1000);
        // Picks a payment method from the fragment's list to cover what the voucher leaves.
        payment.clickItem(4);
        host.run(1000);
        cart = CartManager.INSTANCE.getCart();
        // The selected method's installment total is the cart total minus 50, so the voucher's 50
        // is taken first. For example, a 60.00 total leaves 10.00.
        assertEquals(cart.getTotal() - 50, cart.getPayment().getSelectedPaymentMethods().get(0).getSelectedInstallment().getTotal(), 0.001);
        assertTrue(new br.com.mibevel.base.checkout.CheckoutController(checkout).isPaymentComplete(cart));
    }

    /**
     * Mercado Pago's checkout screen hands its answer back to the resume step: rejected (its
     * stand-in's answer), the client stays there to try again; paid (set here), the order screen opens.
     */
    @Test
    public void mercadoPagoAnswerIsHandledByTheResumeStep() {
        // A dynamic proxy implements ActivityLifecycleCallbacks and records the class of every
        // activity created, returning null for all callbacks. The Mercado Pago screen has closed
        // again by the time the host is inspected, so this record is the only way to see that it
        // was opened.
        List<Class<?>> created = new ArrayList<>();
        home.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityCreated")) created.add(args[0].getClass());
                    return null;
                }));
        fillCart("01310-100", "601");
        RedirectController.redirect(home, ModuleName.CHECKOUT);
        CheckoutActivity checkout = host.runUntil(CheckoutActivity.class, 10000);
        host.run(500);
        ((ViewGroup) checkout.findViewById(R.id.checkout_controller)).getChildAt(3).performClick();
        host.run(1000);
        checkout.findViewById(R.id.go_to_paymenyt_button).performClick();
        host.run(3000);
        // Rejected: Mercado Pago's screen was created, the client is back on the resume step with
        // the button enabled again, and the cart keeps its items.
        assertTrue(created.contains(MercadoPagoCheckoutActivity.class));
        assertEquals(checkout, host.current());
        assertTrue(checkout.findViewById(R.id.go_to_paymenyt_button).isEnabled());
        assertFalse(CartManager.INSTANCE.getCart().getItems().isEmpty());

        // The status field is static, so it is set back to "rejected" in finally. Without that,
        // the approval would leak into other tests that reach that screen.
        MercadoPagoCheckoutActivity.status = "approved";
        try {
            // The address and payment method are sent to the server cart again before the retry.
            fillCart("01310-100", "601");
            checkout.findViewById(R.id.go_to_paymenyt_button).performClick();
            assertNotNull(host.describe(host.current()), host.runUntil(PlaceOrderViewActivity.class, 20000));
        } finally {
            MercadoPagoCheckoutActivity.status = "rejected";
        }
    }

    /** Order rules: a card that fails the check and a postal code outside every delivery range give a failed order with the reason. */
    @Test
    public void badCardsAndUndeliverablePostalCodesDoNotPlaceOrders() {
        fillCart("01310-100", "201");
        CreditCard card = new CreditCard();
        // The last digit differs from the valid number used elsewhere, so the backend's card check
        // fails.
        card.setCardNumber("4111111111111112");
        card.setCVV("123");
        card.setDueDate("12/30");
        card.setPaymentSystem("201");
        // Placing the order directly through CartService checks the backend rule without any
        // screen.
        Order refused = placeOrder(Collections.singletonList(card));
        assertEquals("Fail", refused.getStatus());
        assertEquals("Cartão recusado: número inválido.", refused.getCart().getMessages().get(0).getMessage());

        ClientAddress far = address(CartManager.INSTANCE.getCartId(), "00100-000");
        // send is used rather than call, because call asserts that a cart comes back and this
        // reply must be an error.
        Object reply = send(c -> CartService.getInstance(home).addAddress(far, c));
        assertEquals("Não entregamos no CEP 00100-000.", ((MibevelError) reply).getMessage());
    }

    /**
     * A refused card at the resume step: the card shows by its last four digits (fifteen in all,
     * American Express), and the failed order's cart, changed on the server meanwhile, is shown.
     */
    @Test
    public void refusedOrderLeavesTheResumeStepShowingTheServersCart() {
        fillCart("01310-100", "203");
        CreditCard card = new CreditCard();
        // A fifteen-digit number; the resume step must show its last four digits, "0005".
        card.setCardNumber("378282246310005");
        card.setCVV("1234");
        card.setDueDate("01/20");
        card.setBrand(5);
        card.setPaymentSystem("203");
        RedirectController.redirect(home, ModuleName.CHECKOUT);
        CheckoutActivity checkout = host.runUntil(CheckoutActivity.class, 10000);
        host.run(500);
        // The card is stored after checkout opens but before the resume step is clicked, so that
        // step reads it.
        CardController.getInstance().setCreditCard1(card);
        ((ViewGroup) checkout.findViewById(R.id.checkout_controller)).getChildAt(3).performClick();
        host.run(1000);
        assertTrue(host.describe(checkout), host.describe(checkout).contains("Cartão final 0005"));

        // a third coffee reaches the server's cart only
        CartItem coffee = new CartItem();
        coffee.setCartId(CartManager.INSTANCE.getCartId());
        coffee.setId("1001");
        coffee.setSkuId("10011");
        coffee.setSellerId("1");
        coffee.setQuantity(1);
        // A one-element array lets the anonymous callback hand its result back to the test method.
        final Cart[] server = new Cart[1];
        // CartService is called without the send helper, so CartManager never saves this cart. The
        // screen keeps the older cart until the failed order brings back the server's version.
        CartService.getInstance(home).addProduct(Collections.singletonList(coffee), new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart result) {
                server[0] = result;
            }

            @Override
            public void returnError(MibevelError error) {
            }
        });
        for (int i = 0; i < 100 && server[0] == null; i++) host.run(100);
        // The server cart's total is formatted as the app formats currency. It must be absent from
        // the resume step before the order and present after the refusal.
        String total = Methods.floatToStringCurrency(home, server[0].getTotal());
        assertFalse(host.describe(checkout), host.describe(checkout).contains(total));

        checkout.findViewById(R.id.go_to_paymenyt_button).performClick();
        host.run(3000);
        // A refused order keeps the client on the resume step.
        assertEquals(checkout, host.current());
        assertTrue(host.describe(checkout), host.describe(checkout).contains(total));
    }

    /** With the web checkout on, a logged client goes from the cart to the store's page of that cart; its closing link empties the cart. */
    @Test
    public void webCheckoutShowsTheCartsPageAndItsLinkEndsIt() throws Exception {
        // Adds hasWebviewCheckout set to true to the cached store preference and passes it to
        // StoreConfig, which turns the web checkout on for this test.
        StorePreference preference = new Cache().getStorePreference();
        ConfigurationItem key = new ConfigurationItem();
        key.setKey("hasWebviewCheckout");
        key.setValue(true);
        preference.getConfiguration().add(key);
        StoreConfig.INSTANCE.updateConfig(preference);
        fillCart("01310-100", null);
        ClientData client = new ClientData();
        client.setToken("tk-maria");
        ClientUtils.save(client);

        RedirectController.redirect(home, ModuleName.CART);
        CartActivity cart = host.runUntil(CartActivity.class, 10000);
        host.run(1000);
        // With the web checkout on, the cart's button opens WebviewActivity instead of
        // CheckoutActivity.
        cart.findViewById(R.id.go_to_paymenyt_button).performClick();
        WebviewActivity web = host.runUntil(WebviewActivity.class, 10000);
        assertNotNull(host.describe(host.current()), web);

        WebView view = (WebView) findView(web.getWindow().getDecorView(), WebView.class);
        // The shadow records the last URL the WebView was asked to load, and that URL must carry
        // the current cart id.
        String url = Shadows.shadowOf(view).getLastLoadedUrl();
        assertEquals("http://api.store.example/checkout?cartId=" + CartManager.INSTANCE.getCartId(), url);
        // Downloads the page itself; the "\A" delimiter makes Scanner return the whole stream as
        // one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Two coffees, the quantity fillCart adds.
        assertTrue(page, page.contains("2 x Café Torrado e Moído 500 g"));

        // Calls the WebViewClient's hook directly with the closing link, as the WebView would when
        // the page navigates to it.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://checkout/finished");
        host.run(500);
        assertTrue(web.isFinishing());
        // Accepts either no cart at all or a cart with no items.
        assertTrue(CartManager.INSTANCE.getCart() == null || CartManager.INSTANCE.getCart().getItems().isEmpty());
    }

    // ---- helpers ----

    private static View findView(View view, Class<?> type) {
        // Depth-first search that checks the view itself before its children. It returns the first
        // match in that order, or null when no view in the tree has the type.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Fragment fragment(CheckoutActivity checkout) {
        // The step shown is the fragment inside checkout_container.
        return checkout.getSupportFragmentManager().findFragmentById(R.id.checkout_container);
    }

    /** A cart with coffee, Maria's data, an address at that postal code and the payment method, each if any. */
    private void fillCart(String postalCode, String methodId) {
        // Two units of the coffee. Later tests count on that quantity, for example the web page's
        // "2 x" line.
        CartItem item = new CartItem();
        item.setId("1001");
        item.setSkuId("10011");
        item.setSellerId("1");
        item.setQuantity(2);
        // The reply cart's id is what the client, address and payment requests below attach to.
        Cart cart = call(c -> CartService.getInstance(home).addProduct(Collections.singletonList(item), c));

        AddClient client = new AddClient();
        client.setCartId(cart.getId());
        client.setToken("tk-maria");
        call(c -> CartService.getInstance(home).addClient(client, c));

        // Null postal code or method id skips that step, so callers choose how far the cart is
        // filled.
        if (postalCode != null) {
            ClientAddress address = address(cart.getId(), postalCode);
            cart = call(c -> CartService.getInstance(home).addAddress(address, c));
        }

        if (methodId != null) {
            // One payment with that method in a single installment.
            AddPayment payment = new AddPayment();
            payment.setMethodId(methodId);
            payment.setInstallment(1);
            PaymentRequest request = new PaymentRequest();
            request.setCartId(cart.getId());
            request.setPayments(new ArrayList<>(Collections.singletonList(payment)));
            call(c -> CartService.getInstance(home).setPayment(request, c));
        }
    }

    private static ClientAddress address(String cartId, String postalCode) {
        // A fixed address where only the cart and postal code vary, so tests change delivery by
        // postal code alone.
        ClientAddress address = new ClientAddress();
        address.setCartId(cartId);
        address.setPostalCode(postalCode);
        address.setStreet("Avenida Paulista");
        address.setNumber("1000");
        address.setNeighborhood("Bela Vista");
        address.setCity("São Paulo");
        address.setState("SP");
        return address;
    }

    /**
     * Lets each helper pass a CartService call as a lambda that receives the callback to answer.
     */
    private interface Request {
        void send(CartCallback.CartReturn callback);
    }

    /** Sends the request as the app does, waits for its reply and stores the cart it answers. */
    private Cart call(Request request) {
        Object reply = send(request);
        // On failure, the message shows the error's text or the unexpected reply. It is "null"
        // when no reply came before the wait ran out.
        assertTrue(String.valueOf(reply instanceof MibevelError ? ((MibevelError) reply).getMessage() : reply), reply instanceof Cart);
        return (Cart) reply;
    }

    /** The cart or the error the request is answered with. */
    private Object send(Request request) {
        final Object[] reply = new Object[1];
        request.send(new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart result) {
                // Every successful reply is saved into CartManager, so its cart id and the screens
                // follow the server cart.
                CartManager.INSTANCE.saveCart(result);
                reply[0] = result;
            }

            @Override
            public void returnError(MibevelError error) {
                reply[0] = error;
            }
        });
        // Up to 100 runs of 100 ms, about ten seconds. A request that never answers returns null.
        for (int i = 0; i < 100 && reply[0] == null; i++) host.run(100);
        return reply[0];
    }

    private Order placeOrder(List<CreditCard> cards) {
        final Object[] reply = new Object[1];
        PlaceOrder placeOrder = new PlaceOrder();
        placeOrder.setCartId(CartManager.INSTANCE.getCartId());
        placeOrder.setCreditCards(cards);
        // Unlike send, the reply here is not saved into CartManager. Any error fails the assertion
        // below, since an Order is required.
        CartService.getInstance(home).placeOrder(placeOrder, new CartCallback.OrderReturn() {
            @Override
            public void returnSuccess(Order result) {
                reply[0] = result;
            }

            @Override
            public void returnError(MibevelError error) {
                reply[0] = error;
            }
        });
        for (int i = 0; i < 100 && reply[0] == null; i++) host.run(100);
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof Order);
        return (Order) reply[0];
    }
}
