package br.com.mibevel.product;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import backend.StoreBackend;
import br.com.mibevel.AppTestBase;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/**
 * Starts the app on the home screen against the backend stand-in, with the store settings of a
 * product page that shows every section, and opens products as a product grid does.
 */
abstract class ProductTestBase extends AppTestBase {

    StoreBackend backend;
    AppHost host;

    @Before
    public void startApp() throws Exception {
        backend = StoreBackend.start(0);
        host = new AppHost(backend, false);
        assertNotNull(host.start(SplashScreen.class, null, HomeActivity.class, 60000));
        // The splash's second download of the store settings lands after the home is shown.
        host.run(1000);
        setStoreConfig(ConfigurationEnum.orderViewsInProdut, new Gson().fromJson("{\"ProductDetailOrders\":["
                + "{\"Type\":0,\"Active\":true,\"Order\":1},{\"Type\":1,\"Active\":true,\"Order\":2},"
                + "{\"Type\":2,\"Active\":true,\"Order\":3},{\"Type\":4,\"Active\":true,\"Order\":4},"
                + "{\"Type\":5,\"Title\":\"Combina com\",\"Active\":true,\"Order\":5}]}", Object.class));
        setStoreConfig(ConfigurationEnum.shouldShowProductRatingOverall, true);
        setStoreConfig(ConfigurationEnum.enableProductRelatedSearch, "Kit");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Opens the product of that RealId as a grid does (PRODUCT module), once its stock is checked. */
    PolishopProductActivity openProduct(String realId, String name) {
        Product product = new Gson().fromJson("{\"RealId\":\"" + realId + "\"}", Product.class);
        RedirectController.redirect(host.current(), ModuleName.PRODUCT, product);
        PolishopProductActivity screen = host.runUntil(PolishopProductActivity.class, 10000);
        assertNotNull(screen);
        waitFor(screen, name, 10000);
        long end = System.currentTimeMillis() + 10000;
        while (hasShownProgress(screen) && System.currentTimeMillis() < end) host.run(100);
        return screen;
    }

    private static boolean hasShownProgress(PolishopProductActivity screen) {
        for (View overlay : screen.getProgressViewList()) if (overlay.getVisibility() == View.VISIBLE) return true;
        return false;
    }

    /** Runs the app until the screen shows that text; returns the screen's description. */
    String waitFor(Activity activity, String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        String screen = host.describe(activity);
        while (!screen.contains(text) && System.currentTimeMillis() < end) {
            host.run(100);
            screen = host.describe(activity);
        }
        return screen;
    }

    static void setStoreConfig(ConfigurationEnum key, Object value) {
        StorePreference preference = new Cache().getStorePreference();
        ConfigurationItem item = new ConfigurationItem();
        item.setKey(key.getKey());
        item.setValue(value);
        preference.getConfiguration().add(item);
        new Cache().saveStorePreference(preference);
        StoreConfig.INSTANCE.updateConfig(preference);
    }

    /** Clicks the shown view with that text, or its clickable parent, and lets the app run. */
    void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + host.describe(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        host.run(300);
    }

    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view) && view.isShown()) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }
}
