package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The start-up banner set in the store configuration (advertisementsBanner).
 */
public class AdvertisementsBanner {

    @Expose
    @SerializedName("Id")
    private int Id;

    /**
     * 0 closes when the image is tapped; other types show an OK button.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    /**
     * 0 shows the banner once per id.
     */
    @Expose
    @SerializedName("Display")
    private int Display;

    @Expose
    @SerializedName("Image")
    private String Image;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getDisplay() {
        return Display;
    }

    public void setDisplay(int display) {
        Display = display;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
