/*
 * Holds the summary of one product in a shop list: its key, SKU id, name, an image string and its
 * price.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product inside a StoreShoplist.
 */
public class ProductInCart {

    @Expose
    @SerializedName("ProductKey")
    private String ProductKey;

    @Expose
    @SerializedName("SkuId")
    private String SkuId;

    @Expose
    @SerializedName("Name")
    private String Name;

    /**
     * A single string, unlike the list of Image objects on Product.
     */
    @Expose
    @SerializedName("Image")
    private String Image;

    /**
     * Price is a String, not a number, so it is shown as text as it stands; any arithmetic on it
     * needs an explicit parse first.
     */
    @Expose
    @SerializedName("Price")
    private String Price;

    public String getProductKey() {
        return ProductKey;
    }

    public void setProductKey(String productKey) {
        ProductKey = productKey;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        SkuId = skuId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
