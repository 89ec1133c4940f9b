package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A search facet of SearchCriteria: one value of a facet, such as brand "Serra Alta". Serializable
 * because SearchCriteria is. Quantity is the number of results with that value.
 */
public class FacetItem implements Serializable {

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Value")
    private String Value;

    @Expose
    @SerializedName("Quantity")
    private int Quantity;

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }

    public int getQuantity() {
        return Quantity;
    }
}
