package br.com.mibevel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import br.com.mibevel.R;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;
import br.com.mibevel.utils.ui.widget.MibevelCheckBox;

/** The product page as the store module shows it, its variations and the store's stock. */
public class ProductPageTest extends ProductTestBase {

    @Test
    public void viewProductAndBuyTheChosenVariation() {
        PolishopProductActivity page = openProduct("2001", "Camiseta Básica Algodão");
        String screen = waitFor(page, "7 avaliações", 10000);
        assertTrue(screen, screen.contains("Camiseta de malha 100% algodão, gola redonda."));
        assertTrue(screen, screen.contains("Composição") && screen.contains("100% algodão"));
        assertTrue(screen, screen.contains("até 3x de"));
        assertTrue(screen, screen.contains("Ótima camiseta") && screen.contains("Ver todas as avaliações"));
        assertTrue(waitFor(page, "Mochila Escolar", 10000), host.describe(page).contains("Combina com"));

        // No complete choice yet: buying asks for a model; then the store asks for the quantity.
        buy(page);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        click(page, "Branco");
        click(page, "M");
        buy(page);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_add_cart_button).performClick();
        host.run(2000);

        assertTrue(page.isFinishing());
        Cart cart = CartManager.INSTANCE.getCart();
        assertNotNull(cart);
        assertEquals("20015", cart.getItems().get(0).getSkuId());
    }

    @Test
    public void storeStockDecidesWhichSizesCanBeChosen() {
        // The store has 4 of Azul M and none of Azul G.
        PolishopProductActivity page = openProduct("2001", "Camiseta Básica Algodão");

        click(page, "Azul");

        assertTrue(sizeOption(page, "P").isEnabled());
        assertTrue(sizeOption(page, "M").isEnabled());
        assertFalse(sizeOption(page, "G").isEnabled());
        assertTrue(page.findViewById(R.id.product_buy_button).isEnabled());

        // Tênis 40 has its 3 at the second seller; the page offers them at the first, and the cart keeps them.
        page = openProduct("2002", "Tênis de Corrida Leve");
        click(page, "40");
        buy(page);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_add_cart_button).performClick();
        host.run(2000);
        Cart cart = CartManager.INSTANCE.getCart();
        assertEquals("20022", cart.getItems().get(0).getSkuId());
        assertEquals(1, cart.getItems().get(0).getQuantity());
    }

    /** The page's own buy button (the grids of related products have theirs too). */
    private void buy(PolishopProductActivity page) {
        page.findViewById(R.id.product_buy_button).performClick();
        host.run(300);
    }

    private MibevelCheckBox sizeOption(PolishopProductActivity page, String size) {
        for (MibevelCheckBox option : findAll(page.getWindow().getDecorView(), MibevelCheckBox.class, new ArrayList<MibevelCheckBox>())) {
            if (option.getId() == R.id.adapter_product_variation_size_check && find(option, size) != null) return option;
        }
        throw new AssertionError(size + " in " + host.describe(page));
    }
}
