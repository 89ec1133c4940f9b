/*
 * Ties a choice of gift items to a cart: the cart id, the id of the gift group, and the chosen
 * GiftItem entries, each an item id with its seller id, serialized under CartId, GiftId and Items.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that sets the chosen items of one gift group.
 */
public class GiftRequest {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("GiftId")
    private String GiftId;

    @Expose
    @SerializedName("Items")
    private List<GiftItem> Items;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getGiftId() {
        return GiftId;
    }

    public void setGiftId(String giftId) {
        GiftId = giftId;
    }

    public List<GiftItem> getItems() {
        return Items;
    }

    public void setItems(List<GiftItem> items) {
        Items = items;
    }
}
