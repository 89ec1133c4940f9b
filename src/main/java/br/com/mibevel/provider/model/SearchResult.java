/*
 * Gson fills a total count, a list of products and a list of term strings from a search reply.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the search calls.
 */
public class SearchResult {

    /**
     * Taken from the reply as given and not derived from Products, so the count and the list size
     * need not match.
     */
    @Expose
    @SerializedName("Total")
    private int Total;

    /**
     * Products and Terms stay null when the reply omits them, so check for null before iterating.
     */
    @Expose
    @SerializedName("Products")
    private List<Product> Products;

    /**
     * Autocomplete suggestions.
     */
    @Expose
    @SerializedName("Terms")
    private List<String> Terms;

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public List<Product> getProducts() {
        return Products;
    }

    public void setProducts(List<Product> products) {
        Products = products;
    }

    public List<String> getTerms() {
        return Terms;
    }

    public void setTerms(List<String> terms) {
        Terms = terms;
    }
}
