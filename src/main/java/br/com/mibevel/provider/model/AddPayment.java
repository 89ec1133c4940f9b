/*
 * One payment entry that Gson writes under the names in its @SerializedName annotations. The
 * accessors only read and write the fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment of a PaymentRequest.
 */
public class AddPayment {

    @Expose
    @SerializedName("MethodId")
    private String MethodId;

    /**
     * Number of installments.
     */
    @Expose
    @SerializedName("Installment")
    private int Installment;

    /**
     * A float, so amounts are approximate, e.g. 0.1f is held as about 0.100000001.
     */
    @Expose
    @SerializedName("Value")
    private float Value;

    /**
     * Id of a saved card.
     */
    @Expose
    @SerializedName("AccountId")
    private String AccountId;

    public String getMethodId() {
        return MethodId;
    }

    public void setMethodId(String methodId) {
        MethodId = methodId;
    }

    /**
     * Returns 0 when never set or missing from the JSON, since an int cannot be null.
     */
    public int getInstallment() {
        return Installment;
    }

    public void setInstallment(int installment) {
        Installment = installment;
    }

    public float getValue() {
        return Value;
    }

    public void setValue(float value) {
        Value = value;
    }

    /**
     * Null unless a caller or the JSON sets it.
     */
    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }
}
