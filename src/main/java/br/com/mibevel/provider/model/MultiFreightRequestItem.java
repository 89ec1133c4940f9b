/*
 * Holds the freight choice for one SKU, given once through the constructor; there are no setters
 * or getters, so its four values are fixed at creation.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The freight chosen for one SKU, inside a MultiFreightRequest.
 */
public class MultiFreightRequestItem {

    @Expose
    @SerializedName("SkuId")
    private String SkuId;

    @Expose
    @SerializedName("FreightId")
    private String FreightId;

    @Expose
    @SerializedName("SelectedDeliveryWindow")
    private DeliveryWindow SelectedDeliveryWindow;

    @Expose
    @SerializedName("PickupPointId")
    private String PickupPointId;

    /**
     * Arguments are stored as given, with no checks, so any of them may be null.
     */
    public MultiFreightRequestItem(String skuId, String freightId, DeliveryWindow selectedDeliveryWindow, String pickupPointId) {
        this.SkuId = skuId;
        this.FreightId = freightId;
        this.SelectedDeliveryWindow = selectedDeliveryWindow;
        this.PickupPointId = pickupPointId;
    }
}
