package br.com.mibevel.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.junit.Test;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.CategoryActivity;
import br.com.mibevel.base.CustomMenuSectionActivity;
import br.com.mibevel.base.CustomPageActivity;
import br.com.mibevel.base.CustomerService;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.utils.DeepLinkRedirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/** J2, J45 and J47: the store's redirects and links, as the drawer, banners and the home follow them, reach their screens. */
public class RedirectScreensTest extends StartedAppTestBase {

    @Test
    public void drawerRedirectsReachTheirScreens() {
        assertTrue(follow("{\"Type\":15}"));
        String callCenter = host.describe(host.runUntil(CustomerService.class, 10000));
        assertTrue(callCenter, callCenter.contains("Central de atendimento") && callCenter.contains("(11) 4000-0000"));

        host.current().finish();
        assertTrue(follow("{\"Type\":17}"));
        String settings = host.describe(host.runUntil(CustomMenuSectionActivity.class, 10000));
        assertTrue(settings, settings.contains("Relatar um problema"));
    }

    @Test
    public void customPageOpensWithTheStoresContent() {
        assertTrue(follow("{\"Type\":21,\"CustomPageId\":1}"));

        CustomPageActivity page = host.runUntil(CustomPageActivity.class, 10000);

        assertNotNull(page);
        assertTrue(host.describe(page), host.describe(page).contains("Sobre a loja"));
    }

    @Test
    public void inAppBrowserOpensTheGivenUrl() {
        String url = "http://www.store.example/trocas";
        assertTrue(follow("{\"Type\":29,\"ContentUrl\":\"" + url + "\"}"));

        InAppBrowserActivity browser = host.runUntil(InAppBrowserActivity.class, 10000);

        assertNotNull(browser);
        assertEquals(url, shadowOf(findWebView(browser)).getLastLoadedUrl());
    }

    @Test
    public void storeLinksOpenAProductAndTheCategories() {
        assertTrue(DeepLinkRedirect.eval(Uri.parse("mibevelstore://product/id/2001"), home, 0));
        PolishopProductActivity product = host.runUntil(PolishopProductActivity.class, 10000);
        assertNotNull(product);
        assertTrue(host.describe(product), host.describe(product).contains("Camiseta Básica Algodão"));

        product.finish();
        host.runUntil(HomeActivity.class, 10000);
        assertTrue(DeepLinkRedirect.eval(Uri.parse("mibevelstore://category"), home, 0));
        CategoryActivity categories = host.runUntil(CategoryActivity.class, 10000);
        assertNotNull(categories);
        assertTrue(host.describe(categories), host.describe(categories).contains("Moda"));
    }

    private boolean follow(String redirectJson) {
        Activity from = host.current();
        Redirect redirect = new Gson().fromJson(redirectJson, Redirect.class);
        return RedirectEvaluator.INSTANCE.evaluate(from, redirect, null, null);
    }

    private static WebView findWebView(Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
