package br.com.mibevel.catalog;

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
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;

/** Starts the app on the home screen against the backend stand-in; screens are reached as the app does. */
abstract class CatalogTestBase extends AppTestBase {

    StoreBackend backend;
    AppHost host;

    @Before
    public void startApp() throws Exception {
        backend = StoreBackend.start(0);
        host = new AppHost(backend, false);
        assertNotNull(host.start(SplashScreen.class, null, HomeActivity.class, 60000));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    boolean follow(String redirectJson) {
        return RedirectEvaluator.INSTANCE.evaluate(host.current(), new Gson().fromJson(redirectJson, Redirect.class), null, null);
    }

    /** Runs the app until a screen of that class other than {@code previous} is shown. */
    <T extends Activity> T runUntilNew(Class<T> type, Activity previous, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            host.run(100);
            Activity current = host.current();
            if (type.isInstance(current) && current != previous) return type.cast(current);
        }
        return null;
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

    /** A store setting, as the store's configuration would give it. */
    static void setStoreConfig(ConfigurationEnum key, Object value) {
        StorePreference preference = new Cache().getStorePreference();
        ConfigurationItem item = new ConfigurationItem();
        item.setKey(key.getKey());
        item.setValue(value);
        preference.getConfiguration().add(item);
        StoreConfig.INSTANCE.updateConfig(preference);
    }

    /** Clicks the shown view with that text (or its clickable parent). */
    void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + host.describe(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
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
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<T> all = findAll(root, type, new ArrayList<T>());
        return all.isEmpty() ? null : all.get(0);
    }
}
