/*
 * Forwards app analytics events to the Facebook App Events SDK. The constructor initializes the
 * SDK with the given key when needed and creates a logger bound to that key. Each send method then
 * maps an app action to a standard Facebook event name plus up to two string parameters through
 * the private fbEvent helpers; a finished checkout is logged as a purchase instead. When the key
 * is empty no logger is created and all event calls become no-ops. initialize and dispose mark app
 * activation and deactivation for the same key.
 */
package br.com.mibevel.externalapis.apis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import br.com.mibevel.externalapis.R;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import org.jetbrains.annotations.NotNull;

public class FacebookEventsApi extends ExternalApisInterface
{
    @NonNull
    private final String key;

    /**
     * Stays null when the key is empty; every event path checks it before logging.
     */
    @Nullable
    private AppEventsLogger eventsLogger = null;

    @NonNull
    private Context context;


    public FacebookEventsApi(@NonNull Context context, @NonNull final String key)
    {
        super();

        this.context = context;
        this.key = key;

        // An empty key, or null, which TextUtils.isEmpty also accepts, skips both SDK setup and
        // logger creation.
        if (!TextUtils.isEmpty(key))
        {
            // The SDK is set up once per process; if something already initialized it, its
            // application id is left as is and only a new logger is created for this key.
            if (!FacebookSdk.isInitialized())
            {
                FacebookSdk.setApplicationId(key);
                FacebookSdk.sdkInitialize(context.getApplicationContext());
            }

            eventsLogger = AppEventsLogger.newLogger(context, key);
        }
    }


    private void fbEvent(@NonNull String name)
    {
        // No logger exists when no app key was configured
        if (eventsLogger == null)
            return;

        eventsLogger.logEvent(name, null);
    }


    private void fbEvent(@NonNull String name, @NonNull String paramName, @NonNull String param)
    {
        if (eventsLogger == null)
            return;

        // Parameters are sent as string values in a Bundle; the two-pair overload below does the
        // same with a second key.
        Bundle bundle = new Bundle();
        bundle.putString(paramName, param);
        eventsLogger.logEvent(name, bundle);
    }


    private void fbEvent(@NonNull String name, @NonNull String paramName, @NonNull String param, @NonNull String paramName2, @NonNull String param2)
    {
        if (eventsLogger == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString(paramName, param);
        bundle.putString(paramName2, param2);
        eventsLogger.logEvent(name, bundle);
    }


    /**
     * Unlike the event methods, these do not check eventsLogger, so they call the SDK even with an
     * empty key.
     */
    @Override
    public void initialize(@NonNull Context context)
    {
        AppEventsLogger.activateApp(context, key);
    }


    @Override
    public void dispose(@NonNull Context context)
    {
        AppEventsLogger.deactivateApp(context, key);
    }


    @Override
    public void sendScreen(@NonNull Activity activity, @NonNull String title)
    {
        // Only the cart screen is reported: the title is compared with the localized cart screen
        // name, and any other title logs nothing.
        if (title.equals(context.getString(R.string.screen_name_cart)))
            fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Open Cart", "ACTION BAR");
    }


    @Override
    public void sendOpenProduct(@NonNull Product product)
    {
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, context.getString(R.string.category_product),
                context.getString(R.string.label_product_name), product.getProductName());
    }


    @Override
    public void sendAddProductToCart(@NonNull Product product, @NonNull Sku sku, int quantity)
    {
        fbEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, context.getString(R.string.category_product),
                context.getString(R.string.label_product_name), product.getProductName());
    }


    /**
     * Logs a purchase rather than a custom event. The order total becomes the amount, the currency
     * is fixed to Brazilian real, and a status parameter is always "Success".
     */
    @Override
    public void sendCheckoutFinished(@NonNull final Order order)
    {
        if (eventsLogger == null)
            return;

        Bundle automaticBundle = new Bundle();
        automaticBundle.putString(context.getString(R.string.label_order_status), "Success");
        eventsLogger.logPurchase(BigDecimal.valueOf(order.getTotal()), Currency.getInstance("BRL"), automaticBundle);
    }


    @Override
    public void sendLoginWithFacebook()
    {
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Item Clicked", context.getString(R.string.label_login_facebook));
    }


    @Override
    public void sendRecoverPassword()
    {
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Item Clicked", context.getString(R.string.label_recovery_password));
    }


    @Override
    public void sendCreateAccount()
    {
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Item Clicked", context.getString(R.string.label_create_account));
    }


    @Override
    public void sendMenuClick(@NonNull String title)
    {
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Menu Item Clicked", title);
    }


    @Override
    public void sendInstallApp()
    {
        fbEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }


    @Override
    public void sendOpenApp()
    {
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Splash Screen", "Entrou na splash screen");
    }


    @Override
    public void sendLoginWithEmailSuccess(@NonNull String email)
    {
        // The email address itself is the parameter value of a viewed-content event.
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Email", email);
    }


    @Override
    public void sendRegisterSuccess(@NotNull ClientData clientData)
    {
        fbEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, "Email", clientData.getEmail());
    }


    @Override
    public void sendRecoverPasswordResult(@NonNull String email, @NonNull String result)
    {
        // Only the result is logged; the email argument is not sent.
        fbEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "Recover Password", result);
    }

    @Override
    public void sendConfirmRegisterClientResult(@NotNull String result, @NotNull String message, @NotNull String email, @NotNull String phone) {

    }


}
