package br.com.mibevel.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;

import org.junit.Test;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ResultSearchActivity;
import br.com.mibevel.base.search.presentation.search.SearchActivity;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;

/** J4: suggestions while typing, the results of a submitted query, then the recent and the popular terms. */
public class SearchTest extends CatalogTestBase {

    @Test
    public void suggestsWhileTypingThenOpensTheResultsAndKeepsTheTerm() {
        SearchActivity search = openSearch();
        SearchView field = first(search.getWindow().getDecorView(), SearchView.class);
        assertNotNull(host.describe(search), field);

        // Two letters ask nothing; from three on the products found are suggested.
        field.setQuery("ca", false);
        host.run(1000);
        assertTrue(host.describe(search), !host.describe(search).contains("Camiseta Básica Algodão"));
        field.setQuery("camis", false);
        String screen = waitFor(search, "Camiseta Básica Algodão", 10000);
        assertTrue(screen, screen.contains("Camiseta Básica Algodão") && !screen.contains("Mochila Escolar"));

        field.setQuery("mochila", true);
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        assertNotNull(result);
        screen = waitFor(result, "Mochila Escolar", 10000);
        assertTrue(screen, screen.contains("Você buscou") && screen.contains("mochila") && screen.contains("1 produto encontrado"));

        // With the store's popular list on, its most searched terms are shown; with it off, the
        // submitted term, kept as a recent search.
        result.finish();
        search.finish();
        screen = waitFor(openSearch(), "Buscas populares", 10000);
        assertTrue(screen, screen.contains("café") && screen.contains("suco") && screen.indexOf("café") < screen.indexOf("suco"));

        host.current().finish();
        setStoreConfig(ConfigurationEnum.showPopularListOnSearch, false);
        screen = waitFor(openSearch(), "mochila", 10000);
        assertTrue(screen, screen.contains("Últimas buscas") && screen.contains("mochila"));
    }

    private SearchActivity openSearch() {
        host.run(300);
        shadowOf(host.current()).clickMenuItem(R.id.menu_item_search);
        return runUntilNew(SearchActivity.class, null, 10000);
    }
}
