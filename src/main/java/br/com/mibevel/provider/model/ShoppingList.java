/*
 * An id and a name, both strings, that Gson maps to the JSON members Id and Name.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A shopping list of the client.
 */
public class ShoppingList {

    /**
     * Kept as text, so ids are compared as strings, never as numbers.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("Name")
    private String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
