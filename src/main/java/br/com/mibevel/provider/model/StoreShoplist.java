package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A shopping list of the Organomix list service.
 */
public class StoreShoplist {

    @Expose
    @SerializedName("Name")
    private String Name;

    /**
     * Starts as an empty list, so products can be added to a new list or to one whose reply had no
     * products.
     */
    @Expose
    @SerializedName("Products")
    private List<ProductInCart> Products = new ArrayList<>();

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<ProductInCart> getProducts() {
        return Products;
    }

    public void setProducts(List<ProductInCart> products) {
        Products = products;
    }
}
