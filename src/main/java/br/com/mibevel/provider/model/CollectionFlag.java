/*
 * Describes one flag drawn over a product image, as read from JSON: whether it is active, the
 * corner it goes in, an image, a text, and colors for the text and its background.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A flag drawn over a product image for a collection the product belongs to.
 */
public class CollectionFlag {

    /**
     * A primitive, so it reads false when the JSON leaves the key out.
     */
    @Expose
    @SerializedName("Active")
    private boolean Active;

    /**
     * Corner of the product image the flag is drawn in.
     */
    @Expose
    @SerializedName("Position")
    private int Position;

    /**
     * The image reference kept as the string the JSON gives.
     */
    @Expose
    @SerializedName("Image")
    private String Image;

    @Expose
    @SerializedName("Text")
    private String Text;

    /**
     * Both colors are parsed into MibevelColor objects and stay null when the key is absent.
     */
    @Expose
    @SerializedName("TextColor")
    private MibevelColor TextColor;

    @Expose
    @SerializedName("BackgroundColor")
    private MibevelColor BackgroundColor;

    public boolean isActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public MibevelColor getTextColor() {
        return TextColor;
    }

    public void setTextColor(MibevelColor textColor) {
        TextColor = textColor;
    }

    public MibevelColor getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(MibevelColor backgroundColor) {
        BackgroundColor = backgroundColor;
    }
}
