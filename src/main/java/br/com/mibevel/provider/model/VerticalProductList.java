/*
 * Describes one titled product list: its layout type, the SearchCriteria that selects its products
 * and an optional Redirect, each mapped to a JSON key by Gson annotations.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerticalProductList {

    @SerializedName("Id")
    @Expose
    private Integer Id;
    @SerializedName("Title")
    @Expose
    private String Title;
    /**
     * Holds one of the Type constants. As a primitive it reads as 0, which is Type.Grid, when the
     * JSON has no "Type" key, whereas Id is an Integer and stays null in that case.
     */
    @SerializedName("Type")
    @Expose
    private int Type;
    @SerializedName("SearchCriteria")
    @Expose
    private SearchCriteria SearchCriteria;
    @SerializedName("Redirect")
    @Expose
    private Redirect Redirect;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public SearchCriteria getSearchCriteria() {
        return SearchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        SearchCriteria = searchCriteria;
    }

    public Redirect getRedirect() {
        return Redirect;
    }

    public void setRedirect(Redirect redirect) {
        Redirect = redirect;
    }

    /**
     * Constants for the int Type field; the class is abstract and has only static members.
     */
    public static abstract class Type {
        public static final int Grid = 0;
        public static final int List = 1;
    }
}
