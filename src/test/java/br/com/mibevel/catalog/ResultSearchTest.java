/*
 * Drives the search results screen for a category: facet filtering, price ordering, clearing
 * filters, paging and failed searches. Ordering options come from the orderBy store setting,
 * placed before each screen opens, and choices are made in the selection dialog by choose. The
 * product names are read from the adapter's list, so they include rows not on screen. One test
 * stops and restarts the backend on the same port to make a reordering fail and then asks again.
 */
package br.com.mibevel.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StoreBackend;
import br.com.mibevel.base.R;
import br.com.mibevel.base.ResultSearchActivity;
import br.com.mibevel.base.adapter.ProductHeaderAdapter;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Product;

/** A category's results, filtered by a facet, ordered, the filter cleared; paging; a failed search. */
public class ResultSearchTest extends CatalogTestBase {

    @Test
    public void filtersByAFacetOrdersAndClearsTheFilter() {
        // Price orders must exist before the screen opens, so the order dialog offers them.
        offerPriceOrders();

        assertTrue(follow("{\"Type\":1,\"Title\":\"Moda\",\"SearchCriteria\":{\"ApiQuery\":\"C:3\"}}"));
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        assertNotNull(result);
        String screen = waitFor(result, "3 produtos encontrados", 10000);
        assertTrue(screen, screen.contains("Você está em") && screen.contains("Moda"));
        // Before any ordering the results come in the backend's order.
        assertEquals(Arrays.asList("Camiseta Básica Algodão", "Tênis de Corrida Leve", "Mochila Escolar"), names(result));

        // Only the facet values of these results are offered; brand Trama has two of them.
        shadowOf(result).clickMenuItem(R.id.result_search_filter);
        host.run(1000);
        // Both options are checked to be in the dialog: Trama with two results and Azul with one.
        choose("Marca: Trama (2)", "Cor: Azul (1)");
        screen = waitFor(result, "2 produtos encontrados", 10000);
        assertTrue(screen, screen.contains("Marca: Trama"));
        assertEquals(Arrays.asList("Camiseta Básica Algodão", "Mochila Escolar"), names(result));

        // Ordering keeps the filter.
        shadowOf(result).clickMenuItem(R.id.result_search_order);
        host.run(300);
        choose("Maior preço", "Menor preço");
        host.run(1500);
        // Highest price first, still among Trama's two products.
        assertEquals(Arrays.asList("Mochila Escolar", "Camiseta Básica Algodão"), names(result));

        click(result, "Limpar filtros");
        screen = waitFor(result, "3 produtos encontrados", 10000);
        assertTrue(screen, !screen.contains("Marca: Trama"));
        // Clearing the filter keeps the chosen order, so all three come by highest price.
        assertEquals(Arrays.asList("Tênis de Corrida Leve", "Mochila Escolar", "Camiseta Básica Algodão"), names(result));
    }

    @Test
    public void orderingWithoutOptionsKeepsTheResults() {
        // The store offers no ordering.
        setStoreConfig(ConfigurationEnum.orderBy, new LinkedHashMap<String, String>());

        assertTrue(follow("{\"Type\":1,\"Title\":\"Moda\",\"SearchCriteria\":{\"ApiQuery\":\"C:3\"}}"));
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        assertNotNull(result);
        waitFor(result, "3 produtos encontrados", 10000);

        shadowOf(result).clickMenuItem(R.id.result_search_order);
        host.run(300);
        // Confirming with nothing chosen must not reload the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_selection_positive_button).performClick();
        host.run(300);

        assertEquals(Arrays.asList("Camiseta Básica Algodão", "Tênis de Corrida Leve", "Mochila Escolar"), names(result));
    }

    /** A new order that could not be fetched leaves no list for the next pages of that order to join. */
    @Test
    public void aFailedReorderingMixesNoPagesIntoTheOldList() throws Exception {
        offerPriceOrders();
        // Two results a page, so seven products take four pages.
        assertTrue(follow("{\"Type\":1,\"Title\":\"Mercearia\",\"SearchCriteria\":{\"ApiQuery\":\"C:1\",\"Size\":2}}"));
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        waitFor(result, "7 produtos encontrados", 10000);

        int port = backend.port();
        // The backend is stopped so the reordering request fails.
        backend.stop();
        shadowOf(result).clickMenuItem(R.id.result_search_order);
        host.run(300);
        choose("Maior preço", "Menor preço");
        host.run(1500);
        // Restarted on the same port, so the app's next requests reach it.
        backend = StoreBackend.start(port);
        RecyclerView list = result.findViewById(R.id.result_search_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling past the end asks for the next page.
        list.scrollBy(0, 10000);
        host.run(1500);
        // The failed reorder left an empty list, and no page of the new order was added to the old
        // results.
        assertTrue(names(result).toString(), names(result).isEmpty());

        // Asked again, the order lists its results.
        shadowOf(result).clickMenuItem(R.id.result_search_order);
        host.run(300);
        choose("Maior preço", "Menor preço");
        String screen = waitFor(result, "7 produtos encontrados", 10000);
        assertTrue(screen, screen.contains("7 produtos encontrados"));
    }

    @Test
    public void pagesThroughTheResultsAndReportsAFailedSearch() {
        assertTrue(follow("{\"Type\":1,\"Title\":\"Mercearia\",\"SearchCriteria\":{\"ApiQuery\":\"C:1\",\"Size\":2}}"));
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        assertNotNull(result);
        waitFor(result, "7 produtos encontrados", 10000);

        RecyclerView list = result.findViewById(R.id.result_search_list);
        // Scrolls at most 10 times, stopping once all seven names are loaded.
        for (int i = 0; i < 10 && names(result).size() < 7; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.scrollBy(0, 10000);
            host.run(500);
        }
        List<String> names = names(result);
        assertEquals(Arrays.asList("Café Torrado e Moído 500 g", "Achocolatado em Pó 400 g", "Suco de Uva Integral 1 L",
                "Água Mineral sem Gás 1,5 L", "Kit Café da Manhã", "Leite Integral 1 L", "Suco de Laranja Integral 1 L"), names);

        // A category the backend does not have opens a new result screen that stays empty and
        // shows a toast.
        assertTrue(follow("{\"Type\":1,\"Title\":\"Sumiu\",\"SearchCriteria\":{\"ApiQuery\":\"C:99\"}}"));
        ResultSearchActivity missing = runUntilNew(ResultSearchActivity.class, result, 10000);
        assertNotNull(missing);
        host.run(1500);
        assertEquals("Categoria não encontrada: 99", ShadowToast.getTextOfLatestToast());
        assertTrue(names(missing).isEmpty());
    }

    /** The store offers its results by lowest and by highest price. */
    private void offerPriceOrders() {
        Map<String, String> orderBy = new LinkedHashMap<>();
        orderBy.put("OrderByPriceASC", "Menor preço");
        orderBy.put("OrderByPriceDESC", "Maior preço");
        setStoreConfig(ConfigurationEnum.orderBy, orderBy);
    }

    /**
     * Reads names from the adapter's product list, not from views, so the order is the list's own.
     */
    private static List<String> names(ResultSearchActivity result) {
        RecyclerView list = result.findViewById(R.id.result_search_list);
        List<String> names = new ArrayList<>();
        List<Product> products = ((ProductHeaderAdapter) list.getAdapter()).getProducts();
        for (Product product : products) names.add(product.getName());
        return names;
    }

    /** Checks the option with that text in the open selection dialog (which also offers {@code alsoOffered}) and confirms. */
    private void choose(String option, String alsoOffered) {
        // The latest dialog is taken to be the open selection dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        RadioButton chosen = null;
        List<String> offered = new ArrayList<>();
        for (RadioButton radio : findAll(dialog.getWindow().getDecorView(), RadioButton.class, new ArrayList<RadioButton>())) {
            offered.add(radio.getText().toString());
            if (radio.getText().toString().equals(option)) chosen = radio;
        }
        // The offered texts are the failure message, showing what the dialog held.
        assertTrue(offered.toString(), chosen != null && offered.contains(alsoOffered));
        // The radio is checked directly, then the dialog's positive button confirms.
        chosen.setChecked(true);
        dialog.findViewById(R.id.mibevel_selection_positive_button).performClick();
    }
}
