/*
 * Builds a ProductVariationTree from a product parsed with Gson, with no screen involved, and
 * checks its shape and enabled flags. generate fills one level per OrderedVarations entry in Order
 * (Cor, then Tamanho) and returns how many nodes it made. update then sets the enabled flags again
 * from a SkuPredicate instead of from stock.
 */
package br.com.mibevel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import br.com.mibevel.AppTestBase;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;

/** The variation tree the product page and the quantity dialog choose SKUs on. */
public class ProductVariationTreeTest extends AppTestBase {

    @Test
    public void nodesAreSharedOwnedByTheFirstSkuAndEnabledByAnySellersStock() {
        // Seller stock sets the first enabled flags: A has 3 at its second seller, B has 0 at its
        // only seller, and C has 1 but no Tamanho value.
        Product product = new Gson().fromJson("{\"OrderedVarations\":[{\"Name\":\"Cor\",\"Type\":2,\"Order\":1},{\"Name\":\"Tamanho\",\"Type\":1,\"Order\":2}],"
                + "\"Skus\":["
                + "{\"Id\":\"A\",\"Variations\":{\"Cor\":[\"Azul\"],\"Tamanho\":[\"P\",\"M\"]},\"Sellers\":[{\"Quantity\":0},{\"Quantity\":3}]},"
                + "{\"Id\":\"B\",\"Variations\":{\"Cor\":[\"Azul\"],\"Tamanho\":[\"M\",\"G\"]},\"Sellers\":[{\"Quantity\":0}]},"
                + "{\"Id\":\"C\",\"Variations\":{\"Cor\":[\"Verde\"]},\"Sellers\":[{\"Quantity\":1}]}]}", Product.class);
        ProductVariationTree root = ProductVariationTree.create();

        // The 5 nodes are Azul and Verde under the root, then P, M and G under Azul. M is listed
        // by both A and B but makes only one node.
        assertEquals(5, ProductVariationTree.generate(root, product));

        ProductVariationTree azul = root.getNode("Azul");
        assertEquals(2, root.getChildsSize());
        assertEquals(3, azul.getChildsSize());
        // M belongs to A, the first SKU that lists it. G appears only in B, so it takes B's
        // position 1 in Skus.
        assertSame(product.getSkus().get(0), azul.getNode("M").getSku());
        // M is enabled through A's stock. G is disabled because B has no stock at any seller.
        assertTrue(azul.getNode("M").isEnabled());
        assertEquals(1, azul.getNode("G").getSkuPosition());
        assertFalse(azul.getNode("G").isEnabled());
        // A SKU without a value for a level stops there.
        assertEquals(0, root.getNode("Verde").getChildsSize());
        assertNull(root.getNode("Rosa"));

        // Only B passes the predicate, so M, owned by A, turns off and G turns on.
        ProductVariationTree.update(root, product, new ProductVariationTree.SkuPredicate() {
            @Override
            public boolean test(Sku sku) {
                return sku.getId().equals("B");
            }
        });
        assertFalse(azul.getNode("M").isEnabled());
        assertTrue(azul.getNode("G").isEnabled());
    }
}
