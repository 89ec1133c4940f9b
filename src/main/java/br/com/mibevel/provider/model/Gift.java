/*
 * Describes one gift group read from JSON: its id, how many items may be chosen, and the items
 * offered, as CartItem lines. For example, a group with AvailableQuantity 1 and three
 * AvailableItems lets the client pick one of the three.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group of gifts the client can choose from.
 */
public class Gift {

    @Expose
    @SerializedName("Id")
    private String Id;

    /**
     * How many of the available items may be chosen.
     */
    @Expose
    @SerializedName("AvailableQuantity")
    private int AvailableQuantity;

    /**
     * Null when the JSON leaves the key out; its size is not checked against AvailableQuantity
     * here.
     */
    @Expose
    @SerializedName("AvailableItems")
    private List<CartItem> AvailableItems;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getAvailableQuantity() {
        return AvailableQuantity;
    }

    public void setAvailableQuantity(int availableQuantity) {
        AvailableQuantity = availableQuantity;
    }

    public List<CartItem> getAvailableItems() {
        return AvailableItems;
    }

    public void setAvailableItems(List<CartItem> availableItems) {
        AvailableItems = availableItems;
    }
}
