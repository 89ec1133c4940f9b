/*
 * Opens the category screen from a redirect, checks the top level, goes one level down and ends on
 * a leaf's search results. The second category screen is the same class as the first, so
 * runUntilNew tells the new one from the old.
 */
package br.com.mibevel.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import br.com.mibevel.base.CategoryActivity;
import br.com.mibevel.base.ResultSearchActivity;

/** The category tree from the drawer's redirect, down a level, to a leaf's products. */
public class CategoryTreeTest extends CatalogTestBase {

    @Test
    public void browsesTheTreeDownToALeafsProducts() {
        // The redirect must be accepted by the app's evaluator.
        assertTrue(follow("{\"Type\":11,\"Title\":\"Categorias\"}"));
        CategoryActivity root = host.runUntil(CategoryActivity.class, 10000);
        assertNotNull(root);
        String screen = waitFor(root, "Eletrônicos", 10000);
        assertTrue(screen, screen.contains("Mercearia") && screen.contains("Moda") && screen.contains("Eletrônicos"));

        click(root, "Moda");
        // Same class as the root screen, so only a screen other than root counts.
        CategoryActivity moda = runUntilNew(CategoryActivity.class, root, 10000);
        assertNotNull(moda);
        screen = host.describe(moda);
        // Mercearia is absent, so the screen lists only Moda's children, not the whole tree.
        assertTrue(screen, screen.contains("title: Moda") && screen.contains("Camisetas") && screen.contains("Calçados")
                && !screen.contains("Mercearia"));

        click(moda, "Calçados");
        ResultSearchActivity result = host.runUntil(ResultSearchActivity.class, 10000);
        assertNotNull(result);
        // A leaf opens a result list, not another category screen.
        screen = waitFor(result, "Tênis de Corrida Leve", 10000);
        assertTrue(screen, screen.contains("Você está em") && screen.contains("Calçados")
                && screen.contains("1 produto encontrado") && screen.contains("Tênis de Corrida Leve"));
    }
}
