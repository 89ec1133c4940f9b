/*
 * Builds the request body of a freight simulation: the delivery address as a ClientAddress and the
 * products to price as CartItem lines, serialized under "Address" and "Products".
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of the freight simulation for a product.
 */
public class FreightSimulation {

    @Expose
    @SerializedName("Address")
    private ClientAddress Address;

    @Expose
    @SerializedName("Products")
    private List<CartItem> Products;

    public ClientAddress getAddress() {
        return Address;
    }

    public void setAddress(ClientAddress address) {
        Address = address;
    }

    public List<CartItem> getProducts() {
        return Products;
    }

    public void setProducts(List<CartItem> products) {
        Products = products;
    }
}
