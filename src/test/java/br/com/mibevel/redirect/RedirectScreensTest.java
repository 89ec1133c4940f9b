/*
 * Follows redirects and links the way the app's own screens do and checks that each lands on the
 * expected screen with the store's content. follow parses a Redirect from JSON and passes it to
 * RedirectEvaluator from the current screen. DeepLinkRedirect.eval handles app-scheme links from
 * home, and a web link goes through Android's intent resolution to the splash screen. Screens open
 * asynchronously, so each step waits on host.runUntil for its target activity.
 */
package br.com.mibevel.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import br.com.mibevel.base.ResultSearchActivity;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.utils.DeepLinkRedirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/** The store's redirects and links, as the drawer, banners and the home follow them, reach their screens. */
public class RedirectScreensTest extends StartedAppTestBase {

    @Test
    public void drawerRedirectsReachTheirScreens() {
        // follow returns true only when the evaluator handled the redirect. The screen it opened
        // is checked next.
        assertTrue(follow("{\"Type\":15}"));
        String callCenter = host.describe(host.runUntil(CustomerService.class, 10000));
        assertTrue(callCenter, callCenter.contains("Central de atendimento") && callCenter.contains("(11) 4000-0000"));

        // Finishing the customer service screen makes sure the second redirect is not followed
        // from that screen.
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
        // shadowOf gives Robolectric's record of the WebView, and the last loaded URL must be the
        // ContentUrl exactly.
        assertEquals(url, shadowOf(findWebView(browser)).getLastLoadedUrl());

        // Turning the device rebuilds the screen with the one page it showed.
        browser.recreate();
        host.run(500);
        assertEquals(1, ((InAppBrowserActivity) host.current()).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void storeLinksOpenAProductAndTheCategories() {
        // eval opens the screen itself, starting from home. 2001 is the product id taken from the
        // path, so the product screen must show that product's name.
        assertTrue(DeepLinkRedirect.eval(Uri.parse("mibevelstore://product/id/2001"), home, 0));
        PolishopProductActivity product = host.runUntil(PolishopProductActivity.class, 10000);
        assertNotNull(product);
        assertTrue(host.describe(product), host.describe(product).contains("Camiseta Básica Algodão"));

        product.finish();
        // Waiting for home again makes sure it is on top before the next link is evaluated.
        host.runUntil(HomeActivity.class, 10000);
        assertTrue(DeepLinkRedirect.eval(Uri.parse("mibevelstore://category"), home, 0));
        CategoryActivity categories = host.runUntil(CategoryActivity.class, 10000);
        assertNotNull(categories);
        assertTrue(host.describe(categories), host.describe(categories).contains("Moda"));

        // A link with the category's path and an order lists that category's products in that order.
        categories.finish();
        host.runUntil(HomeActivity.class, 10000);
        // "C:3" is passed as the category path and O as the order, so price descending puts Tênis
        // before Mochila. Camiseta must either come after Mochila or be absent from the text.
        assertTrue(DeepLinkRedirect.eval(Uri.parse("mibevelstore://category/C:3?O=OrderByPriceDESC"), home, 0));
        String listed = waitFor(host.runUntil(ResultSearchActivity.class, 10000), "3 produtos encontrados", 10000);
        int tenis = listed.indexOf("Tênis"), mochila = listed.indexOf("Mochila"), camiseta = listed.indexOf("Camiseta");
        assertTrue(listed, tenis >= 0 && tenis < mochila && (camiseta < 0 || camiseta > mochila));

        // The store's web link to a product: Android offers it to the app, which opens the product.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/2001/p"));
        // resolveActivity asks the package manager which activity claims the https link. It must
        // be the splash screen, which then routes on to the product.
        ResolveInfo offered = home.getPackageManager().resolveActivity(web, 0);
        assertEquals(SplashScreen.class.getName(), offered.activityInfo.name);
        web.setClassName(home, offered.activityInfo.name);
        // host.start launches SplashScreen with the link intent and allows up to 60000 ms, because
        // the app's full start path runs before the product screen opens.
        PolishopProductActivity linked = host.start(SplashScreen.class, web, PolishopProductActivity.class, 60000);
        assertNotNull(linked);

        // The home the link came through, turned, does not open the product again.
        linked.finish();
        // The link opens a home instance of its own, distinct from the test's home, behind the
        // product.
        HomeActivity linkHome = host.runUntil(HomeActivity.class, 10000);
        assertTrue(linkHome != home);
        // After recreate the current screen must still be a home, so the link's intent is not
        // acted on again.
        linkHome.recreate();
        host.run(2000);
        assertTrue(host.describe(host.current()), host.current() instanceof HomeActivity);
    }

    /**
     * The evaluator gets null for its last two arguments. The result says whether the redirect was
     * handled.
     */
    private boolean follow(String redirectJson) {
        Activity from = host.current();
        Redirect redirect = new Gson().fromJson(redirectJson, Redirect.class);
        return RedirectEvaluator.INSTANCE.evaluate(from, redirect, null, null);
    }

    private static WebView findWebView(Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView, or null when the tree
     * holds none.
     */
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
