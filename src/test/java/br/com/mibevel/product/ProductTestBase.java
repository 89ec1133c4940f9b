package br.com.mibevel.product;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;


import java.util.ArrayList;
import java.util.List;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/**
 * Starts the app on the home screen against the backend stand-in (its store shows every section of
 * a product page), and opens products as a product grid does.
 */
abstract class ProductTestBase extends StartedAppTestBase {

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

    /** Clicks the shown view with that text, or its clickable parent, and lets the app run. */
    void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + host.describe(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        host.run(300);
    }

    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view) && view.isShown()) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }
}
