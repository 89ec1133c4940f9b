package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that records an event on a product.
 */
public class SetEvent {

    @Expose
    @SerializedName("ProductId")
    private String ProductId;

    /**
     * 1 product viewed, 8 product added to the cart.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
