/*
 * Bundles what is sent to set the cart's payment: the cart id, the AddPayment entries and any gift
 * cards, so that payments and gift cards travel together in one request.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that sets the payment of the cart.
 */
public class PaymentRequest {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("Payments")
    private List<AddPayment> Payments;

    /**
     * The list is stored as handed in without a copy, so later changes to the caller's list show
     * up here.
     */
    @Expose
    @SerializedName("GiftCards")
    private List<GiftCard> GiftCards;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public List<AddPayment> getPayments() {
        return Payments;
    }

    public void setPayments(List<AddPayment> payments) {
        Payments = payments;
    }

    public List<GiftCard> getGiftCards() {
        return GiftCards;
    }

    public void setGiftCards(List<GiftCard> giftCards) {
        GiftCards = giftCards;
    }
}
