/*
 * Holds a title and an ordered list of banners that Gson decodes under the names in
 * @SerializedName. Each nested Banner carries a name, an image string and a Redirect. The
 * accessors only read and write the fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled row of banners.
 */
public class BannerList {

    @Expose
    @SerializedName("Title")
    private String Title;

    /**
     * Order follows the JSON array; null when the member is absent.
     */
    @Expose
    @SerializedName("Banners")
    private List<Banner> Banners;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<Banner> getBanners() {
        return Banners;
    }

    public void setBanners(List<Banner> banners) {
        Banners = banners;
    }

    /**
     * One banner: its image, its name for analytics and where a tap leads.
     */
    public static class Banner {

        @Expose
        @SerializedName("Name")
        private String Name;

        @Expose
        @SerializedName("Image")
        private String Image;

        /**
         * Named like its type. Java keeps type and variable names apart, so Redirect below still
         * means the class.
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

        public String getImage() {
            return Image;
        }

        public void setImage(String image) {
            Image = image;
        }

        public Redirect getRedirect() {
            return Redirect;
        }

        public void setRedirect(Redirect redirect) {
            Redirect = redirect;
        }
    }
}
