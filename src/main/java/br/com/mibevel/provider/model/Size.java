/*
 * A width and a height as ints, which Gson reads from the JSON members Width and Height.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image size of the product pager, from the store configuration (sizeImageProduct).
 */
public class Size {

    /**
     * A missing member leaves its value at 0, so a reply without sizes yields a 0 by 0 size.
     */
    @Expose
    @SerializedName("Width")
    private int Width;

    @Expose
    @SerializedName("Height")
    private int Height;

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }
}
