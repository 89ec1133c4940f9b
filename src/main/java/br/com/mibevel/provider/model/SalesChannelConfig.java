/*
 * Holds six display strings that Gson reads from the JSON members Title, Subtitle, Description,
 * ShortDescription, Button and Image. Each getter returns its field as parsed and each setter
 * replaces it. A member missing from the JSON leaves its field null, so callers should expect null
 * for any of them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts and image of the sales channel screens, from the store configuration (SalesChannelConfig).
 */
public class SalesChannelConfig {

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("Subtitle")
    private String Subtitle;

    @Expose
    @SerializedName("Description")
    private String Description;

    /**
     * A separate member from Description: neither is derived from the other, so both must come
     * from the configuration.
     */
    @Expose
    @SerializedName("ShortDescription")
    private String ShortDescription;

    @Expose
    @SerializedName("Button")
    private String Button;

    /**
     * Only the string from the JSON is stored here; this class loads no image.
     */
    @Expose
    @SerializedName("Image")
    private String Image;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public void setSubtitle(String subtitle) {
        Subtitle = subtitle;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public String getButton() {
        return Button;
    }

    public void setButton(String button) {
        Button = button;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
