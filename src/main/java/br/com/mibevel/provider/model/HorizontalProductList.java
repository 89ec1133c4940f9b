/*
 * Holds a titled list entry with a boxed Id, which stays null when absent, and a Redirect, all
 * mapped from JSON by Gson.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HorizontalProductList {

    @Expose
    @SerializedName("Id")
    private Integer Id;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("Redirect")
    private Redirect Redirect;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        this.Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect info) {
        this.Redirect = info;
    }
}
