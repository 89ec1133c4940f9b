/*
 * Names a product by Id and the page of its ratings to fetch.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the product rating calls.
 */
public class ProductRatings {

    @Expose
    @SerializedName("Id")
    private String Id;

    /**
     * An int that is 0 when never set, so a request built without setPage carries page 0.
     */
    @Expose
    @SerializedName("Page")
    private int Page;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getPage() {
        return Page;
    }

    public void setPage(int page) {
        Page = page;
    }
}
