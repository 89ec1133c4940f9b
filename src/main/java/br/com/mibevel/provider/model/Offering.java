package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An extra that can be added to a cart line, such as an extended warranty. Also the request body of
 * the add and remove offering calls.
 */
public class Offering {

    /**
     * "none" marks the row for choosing no offering.
     */
    @Expose
    @SerializedName("OfferingId")
    private String OfferingId;

    @Expose
    @SerializedName("CartId")
    private String CartId;

    /**
     * Position of the cart line the offering is added to or removed from.
     */
    @Expose
    @SerializedName("Position")
    private int Position;

    /**
     * 0 none, 1 warranty, 2 gift package.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Info")
    private String Info;

    @Expose
    @SerializedName("Price")
    private float Price;

    @Expose
    @SerializedName("Selected")
    private boolean Selected;

    public String getOfferingId() {
        return OfferingId;
    }

    public void setOfferingId(String offeringId) {
        OfferingId = offeringId;
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
