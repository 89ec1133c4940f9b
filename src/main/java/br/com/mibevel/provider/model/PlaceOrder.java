/*
 * Carries the cart id of the order to place, together with the credit cards to charge for it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that places the order of the cart.
 */
public class PlaceOrder {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    /**
     * Holds the caller's list itself; no copy is taken.
     */
    @Expose
    @SerializedName("CreditCards")
    private List<CreditCard> CreditCards;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public List<CreditCard> getCreditCards() {
        return CreditCards;
    }

    public void setCreditCards(List<CreditCard> creditCards) {
        CreditCards = creditCards;
    }
}
