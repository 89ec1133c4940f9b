package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a menu item, banner, category or push leads to.
 */
public class Redirect {

    /**
     * Which screen to open. RedirectEvaluator maps the codes to modules, for example 5 cart, 9
     * home, 10 orders.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("ContentUrl")
    private String ContentUrl;

    /**
     * Id of the referenced item, for example the home page to open. Null when absent.
     */
    @Expose
    @SerializedName("ReferenceId")
    private Integer ReferenceId;

    @Expose
    @SerializedName("CustomPageId")
    private int CustomPageId;

    @Expose
    @SerializedName("SearchCriteria")
    private SearchCriteria SearchCriteria;

    public Redirect() {
    }

    public Redirect(int type) {
        this.Type = type;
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

    public String getContentUrl() {
        return ContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        ContentUrl = contentUrl;
    }

    public Integer getReferenceId() {
        return ReferenceId;
    }

    public void setReferenceId(Integer referenceId) {
        ReferenceId = referenceId;
    }

    public int getCustomPageId() {
        return CustomPageId;
    }

    public void setCustomPageId(int customPageId) {
        CustomPageId = customPageId;
    }

    public SearchCriteria getSearchCriteria() {
        return SearchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        SearchCriteria = searchCriteria;
    }
}
