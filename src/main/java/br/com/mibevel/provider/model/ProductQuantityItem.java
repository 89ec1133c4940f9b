/*
 * Pairs a SKU id with the number of units available for it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stock of one SKU, inside ProductQuantity.
 */
public class ProductQuantityItem {

    @Expose
    @SerializedName("SkuId")
    private String SkuId;

    /**
     * An int that stays 0 when the key is missing, so an absent quantity cannot be told apart from
     * a real zero.
     */
    @Expose
    @SerializedName("AvailableQuantity")
    private int AvailableQuantity;

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        SkuId = skuId;
    }

    public int getAvailableQuantity() {
        return AvailableQuantity;
    }

    public void setAvailableQuantity(int availableQuantity) {
        AvailableQuantity = availableQuantity;
    }
}
