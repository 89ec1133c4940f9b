/*
 * Request body that Gson writes with each field under the JSON name in its @SerializedName. The
 * accessors only read and write the fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that attaches a client to the cart.
 */
public class AddClient {

    /**
     * The cart id as a plain string, not a Cart object.
     */
    @Expose
    @SerializedName("CartId")
    private String CartId;

    /**
     * Token of a logged client.
     */
    @Expose
    @SerializedName("Token")
    private String Token;

    /**
     * Nothing in this class requires any one of Token, Email or NewClient to be set, or stops
     * several being set together.
     */
    @Expose
    @SerializedName("Email")
    private String Email;

    /**
     * Client data typed during checkout.
     */
    @Expose
    @SerializedName("NewClient")
    private ClientData NewClient;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public ClientData getNewClient() {
        return NewClient;
    }

    public void setNewClient(ClientData newClient) {
        NewClient = newClient;
    }
}
