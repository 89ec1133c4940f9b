/*
 * Models one node of a category tree read from JSON: a name, a redirect, and child nodes of the
 * same type, so the tree can nest to any depth.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A node of the category tree.
 */
public class Category {

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("SubCategories")
    private List<Category> SubCategories;

    /**
     * Followed when the category has no subcategories.
     */
    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Null when the JSON leaves the key out, since Gson keeps the field default.
     */
    public List<Category> getSubCategories() {
        return SubCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        SubCategories = subCategories;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect redirect) {
        Redirect = redirect;
    }
}
