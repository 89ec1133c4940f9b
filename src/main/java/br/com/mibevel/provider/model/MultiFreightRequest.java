/*
 * Gathers the freight choices for one cart. The cart id and the receiver's name and document sit
 * beside a list of per-SKU MultiFreightRequestItem entries. Callers build that list either by
 * handing over a whole list with setFreights or by adding entries one at a time with addFreight.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body that sets the freight of each SKU of the cart.
 */
public class MultiFreightRequest {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("ReceiverName")
    private String ReceiverName;

    @Expose
    @SerializedName("ReceiverDocument")
    private String ReceiverDocument;

    /**
     * Null until setFreights or the first addFreight call, and it has no getter here.
     */
    @Expose
    @SerializedName("Freights")
    private List<MultiFreightRequestItem> Freights;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getReceiverName() {
        return ReceiverName;
    }

    public void setReceiverName(String receiverName) {
        ReceiverName = receiverName;
    }

    public String getReceiverDocument() {
        return ReceiverDocument;
    }

    public void setReceiverDocument(String receiverDocument) {
        ReceiverDocument = receiverDocument;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later addFreight calls append to that
     * same list.
     */
    public void setFreights(List<MultiFreightRequestItem> freights) {
        Freights = freights;
    }

    /**
     * Appends one item, creating the list when it is null.
     */
    public void addFreight(MultiFreightRequestItem item) {
        // Creating the list lazily lets addFreight work on a fresh request without calling
        // setFreights first.
        if (Freights == null) {
            Freights = new ArrayList<>();
        }
        Freights.add(item);
    }
}
