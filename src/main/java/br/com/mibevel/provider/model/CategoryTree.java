/*
 * Wraps the reply of the category tree call, whose "Categories" array holds the root nodes; each
 * root holds its own children, so the whole tree arrives in this one object.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the category tree call: the root categories.
 */
public class CategoryTree {

    @Expose
    @SerializedName("Categories")
    private List<Category> Categories;

    public List<Category> getCategories() {
        return Categories;
    }

    public void setCategories(List<Category> categories) {
        Categories = categories;
    }
}
