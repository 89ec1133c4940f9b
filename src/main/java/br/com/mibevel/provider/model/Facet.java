package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A facet of the search filters (such as the brand), with the values the results can be filtered
 * by.
 */
public class Facet {

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Items")
    private List<FacetItem> Items;

    public String getName() {
        return Name;
    }

    public List<FacetItem> getItems() {
        return Items;
    }
}
