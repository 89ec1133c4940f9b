package br.com.mibevel.provider.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A variation axis of a product, such as color or size. Products list them in
 * Product.OrderedVarations.
 */
public class OrderVariation implements Comparable<OrderVariation> {

    /**
     * Key of this variation in Sku.variations.
     */
    @Expose
    @SerializedName("Name")
    private String Name;

    /**
     * 2 color, 1 size, 0 default.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Order")
    private int Order;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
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
    public int compareTo(@NonNull OrderVariation other) {
        return Integer.compare(Order, other.Order);
    }
}
