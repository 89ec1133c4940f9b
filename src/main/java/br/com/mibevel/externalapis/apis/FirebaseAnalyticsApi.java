/*
 * Forwards app analytics events to Firebase Analytics through one FirebaseAnalytics instance
 * obtained in the constructor. Commerce, search, login and sign-up actions are logged as
 * Firebase's predefined events with their standard parameters, in Brazilian real wherever a
 * currency is given. Other actions go through the private faEvent helpers. These build a custom
 * event named after a category string, with a Bundle holding the action, an optional label and an
 * optional quantity or price. Screen views are reported separately through setCurrentScreen.
 */
package br.com.mibevel.externalapis.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.mibevel.externalapis.R;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.jetbrains.annotations.NotNull;

public class FirebaseAnalyticsApi extends ExternalApisInterface
{

    /**
     * Needed by most send methods to resolve the category, action and label string resources.
     */
    @NonNull
    private Context context;
    /**
     * Shared by every method; it is created once in the constructor and never replaced.
     */
    private FirebaseAnalytics fa;


    /**
     * The lint suppression only silences a permission warning on getInstance; it grants nothing at
     * runtime.
     */
    @SuppressLint("MissingPermission")
    public FirebaseAnalyticsApi(final @NonNull Context context)
    {
        super();

        this.context = context;
        fa = FirebaseAnalytics.getInstance(context);
    }


    /**
     * Spaces in the event name become underscores, so a name like "Add Item" is logged as
     * "Add_Item"; other characters are left unchanged. The event is logged with no parameters.
     */
    private void faEvent(@NonNull String name)
    {
        fa.logEvent(name.replaceAll(" ", "_"), null);
    }


    /**
     * The category becomes the event name with spaces turned into underscores. The action is
     * stored under the "action" key unchanged, so its spaces are kept.
     */
    private void faEvent(@NonNull String category, @NonNull String action)
    {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        fa.logEvent(category.replaceAll(" ", "_"), bundle);
    }


    /**
     * Adds the label under "label"; callers pass item names, coupon codes, zip codes or e-mail
     * addresses here.
     */
    private void faEvent(@NonNull String category, @NonNull String action, @NonNull String label)
    {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        fa.logEvent(category.replaceAll(" ", "_"), bundle);
    }


    /**
     * Overload resolution matters here: an int or long last argument picks this quantity version,
     * because long is more specific than double, so only a double value reaches the price overload
     * below.
     */
    private void faEvent(@NonNull String category, @NonNull String action, @NonNull String label, long quantity)
    {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("quantity", quantity);
        fa.logEvent(category.replaceAll(" ", "_"), bundle);
    }


    /**
     * Same shape as the quantity overload, but the number is stored under "price".
     */
    private void faEvent(@NonNull String category, @NonNull String action, @NonNull String label, double price)
    {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putDouble("price", price);
        fa.logEvent(category.replaceAll(" ", "_"), bundle);
    }


    @Override
    public void sendScreen(@NonNull final Activity activity, @NonNull final String title)
    {
        // Reports the screen with the title as its name and a single space as the screen class
        // override.
        fa.setCurrentScreen(activity, title, " ");
    }


    @Override
    public void sendClickBanner(@NonNull String bannerName)
    {
        // The banner name is the label; category and action are resolved from string resources at
        // call time.
        faEvent(context.getString(R.string.category_banner), context.getString(R.string.action_click), bannerName);
    }


    @Override
    public void sendCategoryClick(@NonNull String categoryName, String parentCategoryName)
    {
        faEvent(context.getString(R.string.category_category), context.getString(R.string.action_click), categoryName);
    }


    /**
     * Uses Firebase's predefined VIEW_ITEM event with the product name and its real id, rather
     * than a custom category event.
     */
    @Override
    public void sendOpenProduct(@NonNull final Product product)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getRealId());
        fa.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }


    @Override
    public void sendAddProductToCart(@NonNull final Product product, @NonNull final Sku sku, int quantity)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getRealId());
        // The int quantity is widened to long, the type the QUANTITY parameter is stored with
        // here.
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);

        // Price comes from the first seller only. With a null or empty seller list the PRICE key
        // is simply absent, while the currency is still set.
        if (sku.getSellers() != null && sku.getSellers().size() > 0)
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, sku.getSellers().get(0).Price);

        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        fa.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }


    @Override
    public void sendAddProductToList(@NonNull final Product product, final Sku sku)
    {
        // Only the product name goes with the wishlist event.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());
        fa.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
    }


    @Override
    public void sendAddProductToFavorite(@NonNull final Product product, final Sku sku)
    {
        // Favorites go through the custom product category, unlike the wishlist, which uses a
        // predefined event.
        faEvent(context.getString(R.string.category_product), context.getString(R.string.action_add_favorite), product.getProductName());
    }


    @Override
    public void sendShareProduct(@NonNull final Product product, @NonNull final String shareTarget)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getRealId());
        fa.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    @Override
    public void sendShowCategoryList()
    {
        // No label is added for this shortcut click, so the Bundle carries only the action.
        faEvent(context.getString(R.string.category_shortcut_category), context.getString(R.string.action_click));
    }


    @Override
    public void sendCleanCart()
    {
        // Clearing the cart is one event with only the action; the count of removed items is not
        // sent, unlike in sendRemoveProductsFromCart.
        faEvent(context.getString(R.string.category_product), context.getString(R.string.action_remove_all));
    }


    @Override
    public void sendRemoveProductFromCart(@NonNull final String productName)
    {
        faEvent(context.getString(R.string.category_product), context.getString(R.string.action_remove), productName);
    }


    @Override
    public void sendRemoveProductsFromCart(long quantity)
    {
        // An empty label is passed so the quantity overload can be used; for example, removing 3
        // products logs the action, label "" and quantity 3.
        faEvent(context.getString(R.string.category_product), context.getString(R.string.action_remove_multiple), "", quantity);
    }


    @Override
    public void sendIncreaseProductQuantity(@NonNull final String productName, long quantity)
    {
        faEvent(context.getString(R.string.category_product), context.getString(R.string.action_increase_quantity), productName, quantity);
    }


    @Override
    public void sendDecreaseProductQuantity(@NonNull final String productName, long quantity)
    {
        // Increase and decrease share category and label and differ only by action; the quantity
        // is logged as passed, so 2 stays 2 under "quantity".
        faEvent(context.getString(R.string.category_product), context.getString(R.string.action_decrease_quantity), productName, quantity);
    }


    @Override
    public void sendStartCheckout(@NonNull final Cart cart)
    {
        // Only the currency is sent with BEGIN_CHECKOUT; no cart value or items are read from the
        // cart.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        fa.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }


    @Override
    public void sendCalculateFreightInCheckout(@NonNull String zipCode)
    {
        // The zip code typed by the user becomes the label of the freight calculation event.
        faEvent(context.getString(R.string.category_freight), context.getString(R.string.action_calculate), zipCode);
    }


    @Override
    public void sendAddCoupon(@NonNull String couponName)
    {
        faEvent(context.getString(R.string.category_coupon), context.getString(R.string.action_add), couponName);
    }


    @Override
    public void sendInsertExtendedWarranty(@NonNull String extendedWarrantyName)
    {
        // Extended warranty, gift wrapping and gift inserts share the insert action and differ
        // only in category.
        faEvent(context.getString(R.string.category_offering), context.getString(R.string.action_insert), extendedWarrantyName);
    }


    @Override
    public void sendInsertPackageForGift(@NonNull String packageName)
    {
        faEvent(context.getString(R.string.category_gift_wrapping), context.getString(R.string.action_insert), packageName);
    }


    @Override
    public void sendInsertGift(@NonNull String giftName)
    {
        faEvent(context.getString(R.string.category_gift), context.getString(R.string.action_insert), giftName);
    }


    @Override
    public void sendAutocompleteClickForEmail(@NonNull String emailName) {
        faEvent(context.getString(R.string.category_autocomplete), context.getString(R.string.action_click), emailName);
    }

    @Override
    public void sendAddClient(@NonNull ClientData clientData)
    {
        // The client's e-mail address is the label of the add-client event.
        faEvent(context.getString(R.string.category_client), context.getString(R.string.action_add), clientData.getEmail());
    }


    @Override
    public void sendAddAddress()
    {
        faEvent(context.getString(R.string.category_address), context.getString(R.string.action_add));
    }


    @Override
    public void sendChangeAddress()
    {
        faEvent(context.getString(R.string.category_address), context.getString(R.string.action_change));
    }


    @Override
    public void sendEditAddress()
    {
        faEvent(context.getString(R.string.category_address), context.getString(R.string.action_edit));
    }


    @Override
    public void sendAddGiftCard()
    {
        faEvent(context.getString(R.string.category_gift_card), context.getString(R.string.action_add));
    }


    @Override
    public void sendRemoveGiftCard()
    {
        faEvent(context.getString(R.string.category_gift_card), context.getString(R.string.action_remove));
    }


    @Override
    public void sendChangeCheckoutStep(@NonNull String step)
    {
        // The step name is logged as the label, so each checkout step shows as a separate label
        // under the same click event.
        faEvent(context.getString(R.string.category_step_checkout), context.getString(R.string.action_click), step);
    }


    /**
     * The payment method name is stored under ITEM_NAME of the predefined ADD_PAYMENT_INFO event.
     */
    @Override
    public void sendSetPaymentMethod(@NonNull String paymentMethod)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, paymentMethod);
        fa.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
    }


    @Override
    public void sendChangeFreightType(@NonNull String freightType)
    {
        faEvent(context.getString(R.string.category_freight), context.getString(R.string.action_change_type), freightType);
    }


    @Override
    public void sendChangeFreightDate(@NonNull String freightDate)
    {
        faEvent(context.getString(R.string.category_freight), context.getString(R.string.action_change_date), freightDate);
    }


    @Override
    public void sendChangeFreightHour(@NonNull String freightHour)
    {
        faEvent(context.getString(R.string.category_freight), context.getString(R.string.action_change_hour), freightHour);
    }


    /**
     * Logs the same event and parameter key as sendSetPaymentMethod, storing the freightHour
     * argument as ITEM_NAME.
     */
    @Override
    public void sendChangePaymentMethod(@NonNull String freightHour)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, freightHour);
        fa.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
    }


    @Override
    public void sendClickEditAddressInCheckoutResume()
    {
        // The label is a fixed resource string rather than a caller value, so each of these events
        // is made of three fixed strings.
        faEvent(context.getString(R.string.category_resume), context.getString(R.string.action_click), context.getString(R.string.label_edit_address_and_type_of_delivery));
    }


    @Override
    public void sendClickEditPaymentInCheckoutResume()
    {
        faEvent(context.getString(R.string.category_resume), context.getString(R.string.action_click), context.getString(R.string.label_edit_payment_method));
    }


    @Override
    public void sendCheckoutFinished(@NonNull final Order order)
    {
        // The order total goes in VALUE as a double, together with the BRL currency, under the
        // predefined ECOMMERCE_PURCHASE event.
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, order.getTotal());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        fa.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }


    /**
     * The login buttons share one category and action and differ only by their label resource.
     */
    @Override
    public void sendLoginWithFacebook()
    {
        faEvent(context.getString(R.string.category_login), context.getString(R.string.action_click), context.getString(R.string.label_login_facebook));
    }


    @Override
    public void sendLoginWithPIN()
    {
        faEvent(context.getString(R.string.category_login), context.getString(R.string.action_click), context.getString(R.string.label_login_pin));
    }


    @Override
    public void sendLoginWithEmail()
    {
        faEvent(context.getString(R.string.category_login), context.getString(R.string.action_click), context.getString(R.string.label_login_email));
    }


    @Override
    public void sendRecoverPassword()
    {
        faEvent(context.getString(R.string.category_login), context.getString(R.string.action_click), context.getString(R.string.label_recovery_password));
    }


    @Override
    public void sendCreateAccount()
    {
        faEvent(context.getString(R.string.category_login), context.getString(R.string.action_click), context.getString(R.string.label_create_account));
    }


    @Override
    public void sendMenuClick(@NonNull String menuName)
    {
        faEvent(context.getString(R.string.category_menu), context.getString(R.string.action_click), menuName);
    }


    @Override
    public void sendInstallApp()
    {
    }


    @Override
    public void sendCopyBankSlipOfOrder()
    {
        // Order actions carry no label; the action string alone tells copy, pay and follow apart.
        faEvent(context.getString(R.string.category_order), context.getString(R.string.action_copy_bank_slip));
    }


    @Override
    public void sendPayOrderInApp()
    {
        faEvent(context.getString(R.string.category_order), context.getString(R.string.action_pay_in_app));
    }


    @Override
    public void sendFollowOrder()
    {
        faEvent(context.getString(R.string.category_order), context.getString(R.string.action_follow));
    }


    @Override
    public void sendAppEvaluateNow()
    {
        faEvent(context.getString(R.string.category_evaluate_app), context.getString(R.string.action_evaluate_now));
    }


    @Override
    public void sendAppEvaluateInFuture()
    {
        faEvent(context.getString(R.string.category_evaluate_app), context.getString(R.string.action_evaluate_after));
    }


    @Override
    public void sendOpenApp()
    {
        // "app_open" has no spaces, so faEvent logs it under that exact name with no parameters.
        faEvent("app_open");
    }


    @Override
    public void sendDoSearch(@NonNull final String searchQuery)
    {
        // The same search term is logged as SEARCH here and as VIEW_SEARCH_RESULTS in
        // sendSearchReturn, so the two steps can be counted separately.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchQuery);
        fa.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }


    @Override
    public void sendSearchReturn(@NonNull final String searchQuery)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchQuery);
        fa.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
    }


    @Override
    public void sendLoginWithEmailSuccess(@NonNull String email)
    {
        // Each login-success method sends only its method string with the LOGIN event; the e-mail
        // argument is not included.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "email");
        fa.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }


    @Override
    public void sendLoginWithFacebookSuccess(@NonNull String email)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "facebook");
        fa.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }


    @Override
    public void sendLoginWithPinSuccess(@NonNull String email)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "pin");
        fa.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }


    @Override
    public void sendLoginWithGoogleSuccess(@NonNull String email)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "google");
        fa.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }


    @Override
    public void sendRegisterSuccess(@NotNull ClientData clientData)
    {
        // Sign-up is reported with method "email" whatever client data is passed in.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "email");
        fa.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }


}
