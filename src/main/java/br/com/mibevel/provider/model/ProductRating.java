/*
 * Holds one product review as read from the server: reviewer name, date string, star rating, title
 * and comment, exposed only through getters.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

/**
 * One rating of a product: who rated, when, the stars and the comment.
 */
public class ProductRating {

    @SerializedName("Name")
    private String Name;

    @SerializedName("Date")
    private String Date;

    /**
     * A float, so fractional ratings such as 4.5 fit.
     */
    @SerializedName("Rating")
    private float Rating;

    @SerializedName("Title")
    private String Title;

    @SerializedName("Comment")
    private String Comment;

    public String getName() {
        return Name;
    }

    public String getDate() {
        return Date;
    }

    public float getRating() {
        return Rating;
    }

    public String getTitle() {
        return Title;
    }

    public String getComment() {
        return Comment;
    }
}
