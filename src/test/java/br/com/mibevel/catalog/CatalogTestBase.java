package br.com.mibevel.catalog;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;

/** Starts the app on the home screen against the backend stand-in; screens are reached as the app does. */
abstract class CatalogTestBase extends StartedAppTestBase {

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
