package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart lines of one seller with the freights that can deliver all of them. Built locally from
 * the cart and passed between the checkout screens as JSON.
 */
public class FreightBySeller {

    @Expose
    @SerializedName("SellerId")
    private String SellerId;

    @Expose
    @SerializedName("SellerName")
    private String SellerName;

    @Expose
    @SerializedName("SelectedFreight")
    private Freight SelectedFreight;

    @Expose
    @SerializedName("AvailableFreights")
    private List<Freight> AvailableFreights;

    @Expose
    @SerializedName("CartItems")
    private List<CartItem> CartItems = new ArrayList<>();

    public String getSellerId() {
        return SellerId;
    }

    public void setSellerId(String sellerId) {
        SellerId = sellerId;
    }

    public String getSellerName() {
        return SellerName;
    }

    public void setSellerName(String sellerName) {
        SellerName = sellerName;
    }

    public Freight getSelectedFreight() {
        return SelectedFreight;
    }

    public void setSelectedFreight(Freight selectedFreight) {
        SelectedFreight = selectedFreight;
    }

    public List<Freight> getAvailableFreights() {
        return AvailableFreights;
    }

    public void setAvailableFreights(List<Freight> availableFreights) {
        AvailableFreights = availableFreights;
    }

    public List<CartItem> getCartItems() {
        return CartItems;
    }

    public void setCartItems(List<CartItem> cartItems) {
        CartItems = cartItems;
    }

    /**
     * Appends an item to CartItems, creating the list when it is null.
     */
    public void addCartItem(CartItem cartItem) {
        if (CartItems == null) {
            CartItems = new ArrayList<>();
        }
        CartItems.add(cartItem);
    }
}
