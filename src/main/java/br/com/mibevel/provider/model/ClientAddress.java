/*
 * Carries one postal address as JSON, both when read from the backend and when sent as a request
 * body. Every field is a String, including the number and the postal code, so values pass through
 * without numeric parsing and leading zeros are kept. Id and AddressId are two separate
 * identifiers kept side by side, and State and RegionId hold the state in two forms.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A postal address of the client or of the cart. The same object is the request body of the address
 * calls, which is why it also carries the cart id and the client token.
 */
public class ClientAddress {

    /**
     * Serialized under the key "Id", apart from AddressId below; the class itself does not link
     * the two values.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("AddressId")
    private String AddressId;

    /**
     * CartId and ClientToken tie the address to a cart and a client when the object is sent as a
     * request body; Gson by default omits them from the JSON when they are left null.
     */
    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("ClientToken")
    private String ClientToken;

    @Expose
    @SerializedName("PostalCode")
    private String PostalCode;

    @Expose
    @SerializedName("Street")
    private String Street;

    /**
     * Kept as text, so house numbers with letters fit.
     */
    @Expose
    @SerializedName("Number")
    private String Number;

    @Expose
    @SerializedName("Complement")
    private String Complement;

    @Expose
    @SerializedName("Neighborhood")
    private String Neighborhood;

    @Expose
    @SerializedName("City")
    private String City;

    /**
     * The state as text, next to RegionId below, which holds its combo key; the class does not
     * keep the two in step, so a caller that changes one sets the other itself.
     */
    @Expose
    @SerializedName("State")
    private String State;

    /**
     * The key of the state in the configured state combo.
     */
    @Expose
    @SerializedName("RegionId")
    private String RegionId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getAddressId() {
        return AddressId;
    }

    public void setAddressId(String addressId) {
        AddressId = addressId;
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getClientToken() {
        return ClientToken;
    }

    public void setClientToken(String clientToken) {
        ClientToken = clientToken;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getComplement() {
        return Complement;
    }

    public void setComplement(String complement) {
        Complement = complement;
    }

    public String getNeighborhood() {
        return Neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        Neighborhood = neighborhood;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getRegionId() {
        return RegionId;
    }

    public void setRegionId(String regionId) {
        RegionId = regionId;
    }
}
