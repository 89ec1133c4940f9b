/*
 * Holds the number of ratings of one product and their average.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Summary of the ratings of a product.
 */
public class ProductRatingResume {

    @Expose
    @SerializedName("Count")
    private int Count;

    /**
     * A float mean; Gson leaves it at 0 when the key is absent.
     */
    @Expose
    @SerializedName("Average")
    private float Average;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public float getAverage() {
        return Average;
    }

    public void setAverage(float average) {
        Average = average;
    }
}
