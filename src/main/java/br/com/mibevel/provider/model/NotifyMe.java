package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that asks to be told when a SKU is back in stock.
 */
public class NotifyMe {

    @Expose
    @SerializedName("Email")
    private String Email;

    @Expose
    @SerializedName("SkuId")
    private String SkuId;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        SkuId = skuId;
    }
}
