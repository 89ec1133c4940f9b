/*
 * Holds one content page from the store preferences: a numeric id, a title and the content text,
 * all mapped from JSON.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page of content defined in the store preferences.
 */
public class CustomPage {

    /**
     * A primitive int, so a missing key leaves it 0, the same as a page whose id is 0.
     */
    @Expose
    @SerializedName("Id")
    private int Id;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("Content")
    private String Content;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
