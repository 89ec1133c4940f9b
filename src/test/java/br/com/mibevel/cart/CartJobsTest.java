/*
 * Drives the cart features through the running app: product freight, adding items, the cart
 * screen's rows, coupons, salesperson codes, gifts and offerings, and then the cart's own rules
 * through CartService. Products are read from the backend's JSON resources by their RealId and
 * added with CartManager, which holds the shared cart that most assertions read back. Each
 * asynchronous step ends in until, which runs the app in 100 ms steps until a condition holds or
 * 15 seconds pass. Callback results from CartService and CartManager are caught in an
 * AtomicReference, so one helper can wait for either a Cart or a MibevelError.
 */
package br.com.mibevel.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.StoreBackend;
import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.CartActivity;
import br.com.mibevel.base.GiftActivity;
import br.com.mibevel.base.OfferingActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelProductFreight;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.gift.presentation.choose.ChooseGiftDialog;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/** Freight, add to cart, the cart screen, coupon, salesperson, gifts and offerings; then the cart's rules. */
@Config(qualifiers = "w960dp-h2400dp")
public class CartJobsTest extends StartedAppTestBase {

    @Test
    public void freightBySimulationOnTheProductAndByPostalCodeInTheCart() {
        // Coffee (RealId 1001) costs 18.9 a unit, the number behind most totals below.
        Product coffee = product("1001");
        MibevelProductFreight widget = new MibevelProductFreight(home, coffee, false);
        // The widget gets the product's first SKU, as the product screen would pass it, before any
        // postal code is typed.
        widget.onSelectSku(coffee, coffee.getSkus().get(0));
        EditText cep = widget.findViewById(R.id.widget_product_freight_cep);
        TextView price = widget.findViewById(R.id.widget_product_freight_price);
        TextView label = widget.findViewById(R.id.widget_product_freight_label);

        // An incomplete postal code sent with Done is refused; the whole one typed after it is simulated.
        cep.setText("0131");
        // Five digits sent with Done must not produce a price; the full code set on the next line
        // is what fills the price.
        cep.onEditorAction(EditorInfo.IME_ACTION_DONE);
        cep.setText("01310100");
        until(() -> price.getText().toString().contains("12,90"));

        // An address outside delivery changes the label rather than the price, so the wait checks
        // the label's opening words.
        cep.setText("00000000");
        until(() -> label.getText().toString().startsWith("Não entregamos"));

        add("1001", 1);
        CartActivity cart = openCart();
        ((EditText) cart.findViewById(R.id.adapter_cart_footer_cep)).setText("01310100");
        // The cart footer has its own postal code field, separate from the product widget's.
        until(() -> text(cart, R.id.adapter_cart_footer_freight_price).contains("12,90"));
        // 31.8 is the coffee's 18.9 plus the 12.90 freight.
        assertEquals(money(31.8f), text(cart, R.id.price_label));
    }

    @Test
    public void addToCartShowsTheBannerAndCountsTheProducts() {
        Product coffee = product("1001");
        // Goes through the helper the product screens use, not CartManager directly, so the banner
        // is shown as well.
        new CartProductActivityHelper(home).addProduct(coffee, coffee.getSkus().get(0), 2, null);

        // The add finishes asynchronously, so the count is awaited rather than read at once.
        until(() -> CartManager.INSTANCE.getQuantity() == 2);
        until(() -> host.describe(home).contains("Produto adicionado ao carrinho"));
        // 37.8 is 2 × 18.9.
        assertEquals(37.8f, CartManager.INSTANCE.getCart().getTotal(), 0.001f);
    }

    /** A product screen's cart icon takes each new count while it is open, and no longer once it is closed. */
    @Test
    public void aClosedScreensCartIconNoLongerFollowsTheCart() {
        RedirectController.redirect(home, ModuleName.PRODUCT, new Gson().fromJson("{\"RealId\":\"1001\"}", Product.class));
        // Waits up to 10 s for the redirect to open the product screen, then another 500 ms so its
        // menu and cart icon exist.
        PolishopProductActivity screen = host.runUntil(PolishopProductActivity.class, 10000);
        host.run(500);
        LayerDrawable icon = (LayerDrawable) toolbar(screen.getWindow().getDecorView()).getMenu().findItem(R.id.open_cart).getIcon();
        // A marker drawable is planted in the badge layer: if the screen redraws its badge after
        // an add, the layer no longer holds the marker.
        ColorDrawable shown = new ColorDrawable();
        icon.setDrawableByLayerId(R.id.ic_badge, shown);
        add("1001", 1);
        assertNotSame(shown, icon.findDrawableByLayerId(R.id.ic_badge));

        screen.finish();
        host.run(500);
        // The marker is planted again, because the first add replaced it.
        icon.setDrawableByLayerId(R.id.ic_badge, shown);
        add("1003", 1);
        // Still the marker means the finished screen did not redraw its badge for the second add.
        assertSame(shown, icon.findDrawableByLayerId(R.id.ic_badge));
    }

    @Test
    public void cartListsItsProductsChangesQuantitiesAndRemoves() {
        add("1001", 1);
        add("1003", 1);
        CartActivity cart = openCart();
        String screen = host.describe(cart);
        // The screen description is the failure message, so a missing name shows what was on
        // screen instead.
        assertTrue(screen, screen.contains("Café Torrado e Moído 500 g") && screen.contains("Suco de Uva Integral 1 L"));
        // 33.8 is coffee 18.9 plus juice (1003) 14.9.
        assertEquals(money(33.8f), text(cart, R.id.price_label));

        row(cart, "Café Torrado e Moído 500 g").findViewById(R.id.adapter_cart_product_more_quantity).performClick();
        // One more coffee: 33.8 + 18.9 = 52.7.
        until(() -> money(52.7f).equals(text(cart, R.id.price_label)));

        row(cart, "Suco de Uva Integral 1 L").findViewById(R.id.adapter_cart_product_delete_button).performClick();
        // Removing the juice: 52.7 − 14.9 = 37.8, leaving one item with two units.
        until(() -> money(37.8f).equals(text(cart, R.id.price_label)));
        assertEquals(1, CartManager.INSTANCE.getCart().getItems().size());
        assertEquals(2, CartManager.INSTANCE.getQuantity());
    }

    @Test
    public void couponDiscountsIsRemovedAndAGiftCouponOpensTheGiftChoice() {
        add("1001", 1);
        CartActivity cart = openCart();

        coupon(cart, "BEMVINDO10");
        // 17.01 is 18.9 less 1.89, a tenth of it.
        until(() -> money(17.01f).equals(text(cart, R.id.price_label)));
        cart.findViewById(R.id.button_mibevel_coupon_remove).performClick();
        // After removal the cart is back to the single coffee's 18.9.
        until(() -> money(18.9f).equals(text(cart, R.id.price_label)));

        coupon(cart, "NAOEXISTE");
        until(() -> "Cupom NAOEXISTE inválido.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code must leave no coupon on the shared cart.
        assertNull(CartManager.INSTANCE.getCart().getCoupon());

        coupon(cart, "PRESENTE");
        // Both the dialog's class and that it is showing are required, since the latest dialog may
        // be an earlier one.
        until(() -> ShadowDialog.getLatestDialog() instanceof ChooseGiftDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.choose_gift_title);
        assertEquals("Seu cupom dá direito a brindes", title.getText().toString());
        // Without the store's own texts, the dialog's description and button are the app's.
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.choose_gift_description);
        TextView select = ShadowDialog.getLatestDialog().findViewById(R.id.choose_gift_select);
        assertEquals("Escolha 2 brindes", description.getText().toString());
        assertEquals("Escolher brindes", select.getText().toString());
    }

    @Test
    public void salespersonCodeIsAddedRefusedWhenUnknownAndRemoved() {
        add("1001", 1);
        CartActivity cart = openCart();

        cart.addEmployee("VEND01");
        until(() -> CartManager.INSTANCE.getCart().getEmployee() != null);
        // The code must resolve to the salesperson's record, checked by name.
        assertEquals("Carla Mendes", CartManager.INSTANCE.getCart().getEmployee().getName());

        cart.addEmployee("XYZ");
        // An unknown code is refused with a toast; the salesperson added above is not checked
        // here.
        until(() -> "Código de vendedor não encontrado.".equals(ShadowToast.getTextOfLatestToast()));

        // Only the cart id is set on the Employee handed to removal.
        Employee employee = new Employee();
        employee.setCartId(CartManager.INSTANCE.getCartId());
        cart.removeEmployee(employee);
        until(() -> CartManager.INSTANCE.getCart().getEmployee() == null);
    }

    @Test
    public void salespersonCodeOnAFirstVisitGoesToTheCartTheScreenFetched() {
        // No product is added first, so the only cart is the one the cart screen fetches; its id
        // is awaited before a code is sent.
        CartActivity cart = openCart();
        until(() -> CartManager.INSTANCE.getCartId() != null);

        cart.addEmployee("VEND01");
        until(() -> CartManager.INSTANCE.getCart().getEmployee() != null);
    }

    @Test
    public void giftEarnedByTheTotalIsChosenOnTheGiftScreen() {
        // Six coffees make 113.4, enough to earn a gift.
        add("1001", 6);
        CartActivity cart = openCart();
        cart.findViewById(R.id.adapter_cart_footer_gift).performClick();
        GiftActivity gifts = host.runUntil(GiftActivity.class, 10000);
        assertNotNull(gifts);
        String screen = host.describe(gifts);
        assertTrue(screen, screen.contains("Escolha 1 brinde") && screen.contains("Água Mineral sem Gás 1,5 L"));

        View water = find(gifts.getWindow().getDecorView(), "Água Mineral sem Gás 1,5 L");
        // The check box is looked up in the row that holds the gift's name, the name view's
        // parent.
        View check = ((View) water.getParent()).findViewById(R.id.selectable_gift_check);
        // The click goes to the inner CheckBox that is shown, as a finger would touch it.
        shownCheckBox(check).performClick();
        gifts.findViewById(R.id.gift_save).performClick();

        // Saving closes the gift screen; its finishing marks the save as done.
        until(gifts::isFinishing);
        Cart saved = CartManager.INSTANCE.getCart();
        // The chosen gift is expected as the last item of the cart.
        CartItem gift = saved.getItems().get(saved.getItems().size() - 1);
        assertTrue(gift.isGift());
        assertEquals("Água Mineral sem Gás 1,5 L", gift.getName());
        // The gift adds neither units nor money: the count stays 6 and the total 113.4 (6 × 18.9).
        assertEquals(6, CartManager.INSTANCE.getQuantity());
        assertEquals(113.4f, saved.getTotal(), 0.001f);
    }

    @Test
    public void giftPackageTogglesInTheRowAndWarrantyIsChosenOnTheOfferingScreen() {
        add("1003", 1);
        add("2008", 1);
        CartActivity cart = openCart();

        View juice = row(cart, "Suco de Uva Integral 1 L");
        // Before the toggle the juice row offers the gift package.
        assertEquals("Adicione uma embalagem para presente", ((TextView) juice.findViewById(R.id.adapter_cart_product_offering_description)).getText().toString());
        juice.findViewById(R.id.adapter_cart_product_offering_layout).performClick();
        // Toggling the package in the row alone changes the total, to 221.7.
        until(() -> money(221.7f).equals(text(cart, R.id.price_label)));
        // The row is looked up again after the total changed, so the title read is the one now
        // shown.
        assertEquals("Embalagem para presente adicionada", ((TextView) row(cart, "Suco de Uva Integral 1 L").findViewById(R.id.adapter_cart_product_offering_title)).getText().toString());

        // The headphones row opens a screen of offerings instead of toggling one in place.
        row(cart, "Fone de Ouvido Bluetooth").findViewById(R.id.adapter_cart_product_offering_layout).performClick();
        OfferingActivity offerings = host.runUntil(OfferingActivity.class, 10000);
        assertNotNull(offerings);
        View warranty = rowOf(offerings.findViewById(R.id.oferring_recycler), "Garantia estendida de 24 meses");
        warranty.performClick();
        offerings.findViewById(R.id.save_offering_button).performClick();

        until(offerings::isFinishing);
        Cart saved = CartManager.INSTANCE.getCart();
        // The headphones (2008) were added second, so they are item 1.
        CartItem phones = saved.getItems().get(1);
        assertEquals("Garantia estendida de 24 meses", phones.getBundles().get(0).getName());
        // 271.6 is 221.7 plus the 49.9 warranty.
        assertEquals(271.6f, saved.getTotal(), 0.001f);
    }

    @Test
    public void cartRulesTotalsInstallmentsCouponsAndStock() {
        // The cart comes straight from add's answer, not from the cart screen.
        Cart cart = add("1001", 2);
        assertEquals(37.8f, cart.getTotal(), 0.001f);
        // The best installment splits 37.8 into 3 × 12.6.
        assertEquals(3, cart.getBestInstallment().getCount());
        assertEquals(12.6f, cart.getBestInstallment().getValue(), 0.001f);

        CartItem coffee = cart.getItems().get(0);
        coffee.setQuantity(5);
        // Quantity is changed on the item and sent through CartService.updateProduct; the answered
        // cart replaces the local one.
        cart = call(callback -> CartService.getInstance(home).updateProduct(Collections.singletonList(coffee), callback));
        // 5 × 18.9 = 94.5, which reaches 9 installments.
        assertEquals(94.5f, cart.getTotalOfProducts(), 0.001f);
        assertEquals(9, cart.getBestInstallment().getCount());

        // a coupon below its minimum, and one that does not exist, leave the cart as it was
        Coupon coupon = new Coupon();
        coupon.setCartId(cart.getId());
        coupon.setCode("DESCONTO20");
        // DESCONTO20 on a 94.5 cart is refused with HTTP 400, the total being below the coupon's
        // minimum.
        assertEquals(400, error(callback -> CartService.getInstance(home).addCoupon(coupon, callback)).getHttpCode());
        coupon.setCode("NAOEXISTE");
        assertEquals("Cupom NAOEXISTE inválido.", error(callback -> CartService.getInstance(home).addCoupon(coupon, callback)).getMessage());

        // over the seller's stock (120): the quantity is cut to it, with a message
        coffee.setQuantity(500);
        cart = call(callback -> CartService.getInstance(home).updateProduct(Collections.singletonList(coffee), callback));
        // 500 units are cut to the seller's 120, and the first cart message says why.
        assertEquals(120, cart.getItems().get(0).getQuantity());
        assertEquals("Só há 120 unidades de Café Torrado e Moído 500 g em estoque.", cart.getMessages().get(0).getMessage());
        // Neither coupon attempt above left a discount.
        assertEquals(0f, cart.getDiscount(), 0.001f);

        // the coupon is dropped when a change takes the total below its minimum
        coupon.setCode("DESCONTO20");
        cart = call(callback -> CartService.getInstance(home).addCoupon(coupon, callback));
        // 120 × 18.9 = 2268; with DESCONTO20 the total is 2248, 20 less.
        assertEquals(2248.0f, cart.getTotal(), 0.001f);
        coffee.setQuantity(1);
        cart = call(callback -> CartService.getInstance(home).updateProduct(Collections.singletonList(coffee), callback));
        assertNull(cart.getCoupon());
        // Back to one unit (18.9), below the minimum, the coupon is gone and the total has no
        // discount.
        assertEquals(18.9f, cart.getTotal(), 0.001f);
    }

    // ---- helpers ----

    /** A product of the stand-in's data (home or catalog), as the app reads it. */
    private static Product product(String realId) {
        // The store resource is searched before the catalog, so an id present in both is read from
        // the store.
        for (String resource : new String[]{"/backend/store.json", "/backend/catalog.json"}) {
            // Each resource is parsed whole into a tree, then walked by find.
            JsonElement json = new JsonParser().parse(new InputStreamReader(StoreBackend.class.getResourceAsStream(resource), StandardCharsets.UTF_8));
            Product found = find(json, realId);
            if (found != null) return found;
        }
        // A missing id fails the test at once rather than giving null to callers.
        throw new AssertionError("no product " + realId);
    }

    /**
     * Depth-first walk of the JSON tree: an object counts as a product only if it has both RealId
     * and Skus and the id matches, so other objects carrying a RealId are passed over; the first
     * match in document order wins, and null means none.
     */
    private static Product find(JsonElement json, String realId) {
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("RealId") && object.has("Skus") && realId.equals(object.get("RealId").getAsString())) {
                return new Gson().fromJson(object, Product.class);
            }
            for (java.util.Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Product found = find(entry.getValue(), realId);
                if (found != null) return found;
            }
        } else if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                Product found = find(element, realId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Adds the product's first SKU through the app's cart manager; the cart it answers. */
    private Cart add(String realId, int quantity) {
        // Always the product's first SKU.
        Product product = product(realId);
        CartItem item = CartManager.INSTANCE.toCartItem(product, product.getSkus().get(0), quantity);
        AtomicReference<Object> result = new AtomicReference<>();
        CartManager.INSTANCE.addProductItems(home, Collections.singletonList(item), observer(result));
        until(() -> result.get() != null);
        // An error answer fails here, with the error's string as the message.
        assertTrue(String.valueOf(result.get()), result.get() instanceof Cart);
        return (Cart) result.get();
    }

    /**
     * Depth-first search for the first Toolbar under the view; null if none, and a view that is
     * not a ViewGroup ends the loop at once.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private CartActivity openCart() {
        // The redirect starts from whatever screen is current, as a tap would.
        RedirectController.redirect(host.current(), ModuleName.CART);
        CartActivity cart = host.runUntil(CartActivity.class, 10000);
        assertNotNull(cart);
        // 300 ms more after the screen appears, so it can load the cart before callers read it.
        host.run(300);
        return cart;
    }

    /**
     * Types the code and sends Done, the same path as a keyboard submit.
     */
    private void coupon(CartActivity cart, String code) {
        EditText input = cart.findViewById(R.id.input_mibevel_coupon);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Wraps one CartService call around the test's callback, so call and error share send.
     */
    private interface Request {
        void send(CartCallback.CartReturn callback);
    }

    /**
     * Fails unless the answer is a Cart.
     */
    private Cart call(Request request) {
        Object result = send(request);
        assertTrue(String.valueOf(result), result instanceof Cart);
        return (Cart) result;
    }

    /**
     * Fails unless the answer is a MibevelError.
     */
    private MibevelError error(Request request) {
        Object result = send(request);
        assertTrue(String.valueOf(result), result instanceof MibevelError);
        return (MibevelError) result;
    }

    private Object send(Request request) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both outcomes are stored in one reference; whichever arrives first ends the wait.
        request.send(new CartCallback.CartReturn() {
            @Override
            public void returnError(MibevelError error) {
                result.set(error);
            }

            @Override
            public void returnSuccess(Cart cart) {
                result.set(cart);
            }
        });
        // Bounded by until's 15 s, so a call that never answers fails the test rather than
        // hanging.
        until(() -> result.get() != null);
        return result.get();
    }

    private static ServiceObserver<Cart> observer(AtomicReference<Object> result) {
        // The CartManager counterpart of send's callback, storing a Cart or a MibevelError in the
        // same reference.
        return new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart cart) {
                result.set(cart);
            }

            @Override
            public void onError(MibevelError error) {
                result.set(error);
            }
        };
    }

    private interface Condition {
        boolean holds();
    }

    private void until(Condition condition) {
        // A fixed 15 s deadline, independent of the 10 s waits used for screens.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            // The condition is tested before the deadline, so one that already holds never
            // advances the app; a timeout reports the current screen.
            assertTrue("timed out; screen: " + host.describe(host.current()), System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    private String money(float value) {
        // Formats with the app's own currency method, so expected values match the labels
        // character for character.
        return Methods.floatToStringCurrency(home, value);
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Null for a missing view or one that is not a TextView, which makes the assertEquals fail
        // instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The cart row that shows the product's name. */
    private static View row(CartActivity cart, String name) {
        return rowOf(cart.findViewById(R.id.cart_recycler), name);
    }

    /**
     * Only rows the RecyclerView has laid out are searched; the first child in which find locates
     * the text is returned, otherwise the test fails.
     */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The box a person taps inside a MibevelCheckBox. */
    private static View shownCheckBox(View view) {
        // Only a CheckBox that is shown counts; hidden ones are skipped and the search goes on
        // depth-first, giving null if none.
        if (view instanceof android.widget.CheckBox && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
