/*
 * Holds one name and value of a product's specifications, together with its display position and
 * an active flag. compareTo orders instances by that position so a list can be sorted directly
 * with Collections.sort.
 */
package br.com.mibevel.provider.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A specification of a product as listed in Product.OrderedSpecification; only active ones are
 * shown.
 */
public class OrderSpecification implements Comparable<OrderSpecification> {

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Value")
    private String Value;

    /**
     * Under Collections.sort, which is stable, specifications with equal Order keep their relative
     * order.
     */
    @Expose
    @SerializedName("Order")
    private int Order;

    @Expose
    @SerializedName("Active")
    private boolean Active;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public boolean isActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    /**
     * Sorts by Order, ascending.
     */
    @Override
    public int compareTo(@NonNull OrderSpecification other) {
        // Integer.compare avoids the overflow that Order - other.Order could hit with far-apart
        // values, such as Integer.MIN_VALUE against 1.
        return Integer.compare(Order, other.Order);
    }
}
