package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation menu from the store configuration.
 */
public class CustomMenu {

    /**
     * Starts as an empty list, so an empty menu can be built with the no-argument constructor.
     */
    @Expose
    @SerializedName("Sections")
    private List<CustomMenuSection> Sections = new ArrayList<>();

    public List<CustomMenuSection> getSections() {
        return Sections;
    }

    public void setSections(List<CustomMenuSection> sections) {
        Sections = sections;
    }
}
