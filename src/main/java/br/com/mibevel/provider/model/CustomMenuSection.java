/*
 * Models one section of the navigation menu read from JSON: a title, an icon, a redirect and a
 * list of items.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A section of the navigation menu with its items.
 */
public class CustomMenuSection {

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("Icon")
    private String Icon;

    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    /**
     * Null when the JSON leaves the key out, unlike Sections in CustomMenu, which starts as an
     * empty list.
     */
    @Expose
    @SerializedName("Items")
    private List<CustomMenuItem> Items;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect redirect) {
        Redirect = redirect;
    }

    public List<CustomMenuItem> getItems() {
        return Items;
    }

    public void setItems(List<CustomMenuItem> items) {
        Items = items;
    }
}
