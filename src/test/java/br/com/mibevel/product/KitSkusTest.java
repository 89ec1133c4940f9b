/*
 * Drives a kit product from its page to the cart. openProduct opens product 2003, clicking
 * "Escolher" leads to ProductSkuListActivity, and the test sets quantities straight on the
 * SmallProductView rows before adding. A successful add finishes the list screen and leaves the
 * chosen SKUs in CartManager's shared cart, in row order.
 */
package br.com.mibevel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.mibevel.R;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity;
import br.com.mibevel.product.widget.SmallProductView;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/** A kit product (its "Kit" specification names a relation code) lists the kit's SKUs to add together. */
public class KitSkusTest extends ProductTestBase {

    @Test
    public void chooseKitSkusAndAddThemToTheCart() {
        PolishopProductActivity page = openProduct("2003", "Kit Café da Manhã");
        click(page, "Escolher");

        // runUntil can come back without the list screen, so assertNotNull catches a screen that
        // did not open within 10000 ms.
        ProductSkuListActivity list = host.runUntil(ProductSkuListActivity.class, 10000);
        assertNotNull(list);
        String screen = waitFor(list, "Leite Integral 1 L", 10000);
        assertTrue(screen, screen.contains("Kit Café da Manhã") && screen.contains("Caneca de Porcelana 300 ml"));
        assertFalse(list.findViewById(R.id.sku_list_add_to_cart).isEnabled());

        // findAll keeps only shown rows and walks the tree depth-first, so the 3 rows are the
        // visible ones in view order and rows.get(0) is the first one drawn.
        List<SmallProductView> rows = findAll(list.getWindow().getDecorView(), SmallProductView.class, new ArrayList<SmallProductView>());
        assertEquals(3, rows.size());
        // onQuantityChanged is called directly instead of tapping the row's controls, and
        // host.run(200) lets the screen recompute its total.
        rows.get(0).onQuantityChanged(2);
        host.run(200);

        // The add button is disabled with no quantities and enabled once a row has 2, so a
        // quantity above zero is what enables it.
        assertTrue(host.describe(list), host.describe(list).contains("119,80"));
        assertTrue(list.findViewById(R.id.sku_list_add_to_cart).isEnabled());
        rows.get(1).onQuantityChanged(1);
        host.run(200);

        list.findViewById(R.id.sku_list_add_to_cart).performClick();
        host.run(2000);

        // The cart keeps the rows in list order: the first row's SKU with its quantity of 2, then
        // the second row's.
        assertTrue(list.isFinishing());
        Cart cart = CartManager.INSTANCE.getCart();
        assertEquals("20031", cart.getItems().get(0).getSkuId());
        assertEquals(2, cart.getItems().get(0).getQuantity());
        assertEquals("20041", cart.getItems().get(1).getSkuId());
    }
}
