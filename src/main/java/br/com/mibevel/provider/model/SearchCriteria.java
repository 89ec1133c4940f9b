/*
 * Carries the parameters of a product search as a Gson-mapped bean that callers fill through
 * setters and that can also be read back from JSON, as inside VerticalProductList. Size and Offset
 * are primitives with defaults, so they always appear in serialized output. The other fields are
 * objects that stay null until set, and a plain Gson leaves them out while null. Implementing
 * Serializable lets an instance go through Java serialization, which also requires the nested
 * FacetItem and FilterCriteria objects to be serializable.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchCriteria implements Serializable {

    @Expose
    @SerializedName("Query")
    private String Query;
    /**
     * Page size, 10 unless set. A Gson read of JSON lacking "Size" keeps 10 because the class has
     * a no-argument constructor that runs this initializer, while an explicit JSON value such as 0
     * overrides it.
     */
    @Expose
    @SerializedName("Size")
    private int Size = 10;
    /**
     * Starts at 0 and follows the same initializer rule as Size when the key is absent.
     */
    @Expose
    @SerializedName("Offset")
    private int Offset = 0;
    @Expose
    @SerializedName("Link")
    private String Link;
    @Expose
    @SerializedName("ApiQuery")
    private String ApiQuery;
    @Expose
    @SerializedName("FacetItems")
    private List<FacetItem> FacetItems;
    /**
     * Boolean rather than boolean, so null, which a plain Gson omits from output, is a third state
     * distinct from false.
     */
    @Expose
    @SerializedName("IsHome")
    private Boolean IsHome;
    @Expose
    @SerializedName("ProductId")
    private String ProductId;
    @Expose
    @SerializedName("OrderBy")
    private String OrderBy;
    @Expose
    @SerializedName("SearchApi")
    private String SearchApi;
    @Expose
    @SerializedName("EAN")
    private String EAN;
    @Expose
    @SerializedName("Filter")
    private FilterCriteria Filter;
    @Expose
    @SerializedName("Hotsite")
    private String Hotsite;
    @Expose
    @SerializedName("RealProductId")
    private String RealProductId;
    @Expose
    @SerializedName("BrandId")
    private String BrandId;
    /**
     * The field is lower-case isAutoComplete but its key is "IsAutoComplete", and its accessors
     * are getAutoComplete and setAutoComplete rather than the getIsHome style used for IsHome.
     */
    @Expose
    @SerializedName("IsAutoComplete")
    private Boolean isAutoComplete;

    public String getQuery() {
        return Query;
    }

    public void setQuery(String query) {
        Query = query;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    public int getOffset() {
        return Offset;
    }

    public void setOffset(int offset) {
        Offset = offset;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getApiQuery() {
        return ApiQuery;
    }

    public void setApiQuery(String apiQuery) {
        ApiQuery = apiQuery;
    }

    public List<FacetItem> getFacetItems() {
        return FacetItems;
    }

    public void setFacetItems(List<FacetItem> facetItems) {
        FacetItems = facetItems;
    }

    public Boolean getIsHome() {
        return IsHome;
    }

    public void setIsHome(Boolean isHome) {
        IsHome = isHome;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getOrderBy() {
        return OrderBy;
    }

    public void setOrderBy(String orderBy) {
        OrderBy = orderBy;
    }

    public String getSearchApi() {
        return SearchApi;
    }

    public void setSearchApi(String searchApi) {
        SearchApi = searchApi;
    }

    public String getEAN() {
        return EAN;
    }

    public void setEAN(String EAN) {
        this.EAN = EAN;
    }

    public FilterCriteria getFilter() {
        return Filter;
    }

    public void setFilter(FilterCriteria filter) {
        Filter = filter;
    }

    public String getHotsite() {
        return Hotsite;
    }

    public void setHotsite(String hotsite) {
        Hotsite = hotsite;
    }

    public String getRealProductId() {
        return RealProductId;
    }

    public void setRealProductId(String realProductId) {
        RealProductId = realProductId;
    }

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public Boolean getAutoComplete() {
        return isAutoComplete;
    }

    public void setAutoComplete(Boolean autoComplete) {
        isAutoComplete = autoComplete;
    }
}
