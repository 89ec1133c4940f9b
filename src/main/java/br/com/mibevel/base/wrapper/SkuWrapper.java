/*
 * A mutable holder that pairs a SKU with a quantity and a removed flag. The product is attached
 * later through setProduct.
 */
package br.com.mibevel.base.wrapper;

import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;

/**
 * A SKU in the legacy cart (base.cart.CartManager), stored there as JSON keyed by SKU id.
 */
public class SkuWrapper {

    private Sku sku;

    private Product product;

    private int quantity;

    private boolean removed;

    /**
     * product stays null until setProduct is called, and removed starts false.
     */
    public SkuWrapper(Sku sku, int quantity) {
        this.sku = sku;
        this.quantity = quantity;
    }

    public Sku getSku() {
        return sku;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setIsRemoved(boolean removed) {
        this.removed = removed;
    }
}
