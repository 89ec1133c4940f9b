/*
 * Names one chosen gift item by its id and its seller id, the pair sent inside the Items list of a
 * GiftRequest.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chosen gift item.
 */
public class GiftItem {

    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("SellerId")
    private String SellerId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getSellerId() {
        return SellerId;
    }

    public void setSellerId(String sellerId) {
        SellerId = sellerId;
    }
}
