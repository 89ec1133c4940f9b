/*
 * Drives the search screen on a simulated host: it types into the SearchView, waits for the
 * rendered text, submits a query, and reopens the screen under a different store setting. Both
 * tests reach SearchActivity through openSearch. That helper clicks the search menu item on
 * whatever activity is current and waits for a new SearchActivity. The second test loads the cart
 * through CartManager before searching, so the suggestion rows can change quantities. It then
 * stops the backend so the cart update fails. Steps inside a test depend on each other: the term
 * submitted earlier is expected back as a recent search once the popular list is turned off.
 */
package br.com.mibevel.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ResultSearchActivity;
import br.com.mibevel.base.search.presentation.search.SearchActivity;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.product.widget.SmallProductView;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.utils.ui.widget.MutableQuantityButton;

/** Suggestions while typing, the results of a submitted query, then the recent and the popular terms. */
public class SearchTest extends CatalogTestBase {

    @Test
    public void suggestsWhileTypingThenOpensTheResultsAndKeepsTheTerm() {
        SearchActivity search = openSearch();
        SearchView field = first(search.getWindow().getDecorView(), SearchView.class);
        assertNotNull(host.describe(search), field);

        // Two letters ask nothing; from three on the products found are suggested.
        field.setQuery("ca", false);
        // Running the host for a second gives any pending suggestion request time to answer.
        // Without it, the absence check below could pass only because the reply had not arrived
        // yet, not because two letters sent nothing.
        host.run(1000);
        assertTrue(host.describe(search), !host.describe(search).contains("Camiseta Básica Algodão"));
        // "camis" has five letters, past the three-letter threshold. It matches the shirt but not
        // the backpack, so the screen must list one and not the other.
        field.setQuery("camis", false);
        String screen = waitFor(search, "Camiseta Básica Algodão", 10000);
        assertTrue(screen, screen.contains("Camiseta Básica Algodão") && !screen.contains("Mochila Escolar"));

        // Passing true submits the query instead of only typing it. That opens
        // ResultSearchActivity rather than refreshing the suggestions.
        field.setQuery("mochila", true);
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        assertNotNull(result);
        screen = waitFor(result, "Mochila Escolar", 10000);
        // The results header repeats the submitted term and the number of products found, which is
        // one for "mochila".
        assertTrue(screen, screen.contains("Você buscou") && screen.contains("mochila") && screen.contains("1 produto encontrado"));

        // With the store's popular list on, its most searched terms are shown; with it off, the
        // submitted term, kept as a recent search.
        result.finish();
        // Both activities are closed, so the next openSearch clicks the menu on the screen
        // underneath and waits for a fresh SearchActivity.
        search.finish();
        screen = waitFor(openSearch(), "Buscas populares", 10000);
        // Beyond both terms being present, the order is checked: "café" must appear before "suco"
        // in the rendered text.
        assertTrue(screen, screen.contains("café") && screen.contains("suco") && screen.indexOf("café") < screen.indexOf("suco"));

        // This is the search screen opened just above. It is closed before the setting changes, so
        // the next opening reads the new configuration.
        host.current().finish();
        setStoreConfig(ConfigurationEnum.showPopularListOnSearch, false);
        // "mochila" is expected only because it was submitted earlier in this same test.
        screen = waitFor(openSearch(), "mochila", 10000);
        assertTrue(screen, screen.contains("Últimas buscas") && screen.contains("mochila"));
    }

    @Test
    public void aSuggestedProductsQuantityFallsBackWhenTheCartChangeFails() {
        // The rows change quantities only in a loaded cart.
        CartManager.INSTANCE.forceGetCart(new ServiceObserver<Cart>(Cart.class) {
            // The observer's results are ignored. The test instead asserts, once suggestions have
            // shown, that CartManager holds a cart.
            @Override public void onSuccess(Cart result) { }
            @Override public void onError(MibevelError error) { }
        });
        SearchActivity search = openSearch();
        first(search.getWindow().getDecorView(), SearchView.class).setQuery("caneca", false);
        String screen = waitFor(search, "Caneca de Porcelana 300 ml", 10000);
        assertNotNull(screen, CartManager.INSTANCE.getCart());
        View row = find(search.getWindow().getDecorView(), "Caneca de Porcelana 300 ml");
        while (!(row instanceof SmallProductView)) row = (View) row.getParent();
        MutableQuantityButton quantity = first(row, MutableQuantityButton.class);
        TextView shown = quantity.findViewById(R.id.mutable_quantity_button_middle);

        // The cart cannot be reached: the row goes back to the quantity in the cart.
        backend.stop();
        quantity.performClick();
        // The click shows the new quantity right away, before the cart request answers.
        assertEquals("1", shown.getText().toString());
        // After three seconds the failed request has answered. The row is back to quantity 0 with
        // the "Comprar" label, and no other screen has taken over.
        host.run(3000);
        assertEquals(search, host.current());
        assertEquals(0, quantity.getQuantity());
        assertEquals("Comprar", shown.getText().toString());
    }

    private SearchActivity openSearch() {
        // Lets pending work settle before the menu click, so the click lands on the activity that
        // is really current.
        host.run(300);
        shadowOf(host.current()).clickMenuItem(R.id.menu_item_search);
        // Waits up to ten seconds for a SearchActivity to appear and returns it.
        return runUntilNew(SearchActivity.class, null, 10000);
    }
}
