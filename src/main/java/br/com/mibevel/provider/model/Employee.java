package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The employee credited with the sale. Sent with a code; the cart returns it with the name.
 */
public class Employee {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("Code")
    private String Code;

    @Expose
    @SerializedName("Name")
    private String Name;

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

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
