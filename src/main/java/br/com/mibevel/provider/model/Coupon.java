package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The coupon of the cart; also the request body that applies one.
 */
public class Coupon {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("Code")
    private String Code;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }
}
