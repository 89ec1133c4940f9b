/*
 * Wraps the list of product screen sections under the JSON key ProductDetailOrders. The getter
 * returns the list in the order received, so callers sort it themselves.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The product screen sections from the store configuration (orderViewsInProdut).
 */
public class ProductDetailViewOrders {

    @Expose
    @SerializedName("ProductDetailOrders")
    private List<ProductDetailViewOrder> ProductDetailOrders;

    public List<ProductDetailViewOrder> getProductDetailOrders() {
        return ProductDetailOrders;
    }

    public void setProductDetailOrders(List<ProductDetailViewOrder> productDetailOrders) {
        ProductDetailOrders = productDetailOrders;
    }
}
