/*
 * Holds one gift card of the cart payment: its redemption code, a caption, the card value, its
 * balance and whether it is in use.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A gift card of the cart payment.
 */
public class GiftCard {

    @Expose
    @SerializedName("RedemptionCode")
    private String RedemptionCode;

    @Expose
    @SerializedName("Caption")
    private String Caption;

    /**
     * Value and Balance are floats kept as Gson parses them; neither is rounded nor checked
     * against the other here.
     */
    @Expose
    @SerializedName("Value")
    private float Value;

    @Expose
    @SerializedName("Balance")
    private float Balance;

    /**
     * A primitive, so a missing key reads false.
     */
    @Expose
    @SerializedName("InUse")
    private boolean InUse;

    public String getRedemptionCode() {
        return RedemptionCode;
    }

    public void setRedemptionCode(String redemptionCode) {
        RedemptionCode = redemptionCode;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public float getValue() {
        return Value;
    }

    public void setValue(float value) {
        Value = value;
    }

    public float getBalance() {
        return Balance;
    }

    public void setBalance(float balance) {
        Balance = balance;
    }

    public boolean isInUse() {
        return InUse;
    }

    public void setInUse(boolean inUse) {
        InUse = inUse;
    }
}
