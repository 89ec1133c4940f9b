/*
 * Describes one section of the product screen: its kind, its title, whether it is shown and its
 * position. compareTo lets a list of sections be sorted into display order.
 */
package br.com.mibevel.provider.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One section of the product screen, from the store configuration (orderViewsInProdut).
 */
public class ProductDetailViewOrder implements Comparable<ProductDetailViewOrder> {

    /**
     * Which section: 0 description, 1 variations, 2 specifications, 3 freight, 4 rating, 5 to 10
     * related products, 11 gift.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Title")
    private String Title;

    /**
     * Sorting ignores this flag, so inactive sections stay in a sorted list until a reader filters
     * them out with isActive.
     */
    @Expose
    @SerializedName("Active")
    private boolean Active;

    @Expose
    @SerializedName("Order")
    private int Order;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean isActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    /**
     * Sorts by Order, ascending.
     */
    @Override
    public int compareTo(@NonNull ProductDetailViewOrder other) {
        // With Order 2 against 5 this returns a negative value, so the section with Order 2 comes
        // first; equal values compare as 0.
        return Integer.compare(Order, other.Order);
    }
}
