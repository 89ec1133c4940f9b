/*
 * Serves as one shared request body for the shopping-list calls, with a client token, a name, a
 * page number, a list of ids and a list of products. Object fields a call leaves null are dropped
 * by Gson's default serialization, but Page is a primitive, so it is sent and reads 0 when never
 * set.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of the shopping-list calls; each call fills the fields it needs.
 */
public class GenericParameters {

    @Expose
    @SerializedName("ClientToken")
    private String ClientToken;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Page")
    private int Page;

    /**
     * Ids are strings, so no numeric conversion is done on them.
     */
    @Expose
    @SerializedName("Ids")
    private List<String> Ids;

    @Expose
    @SerializedName("Products")
    private List<Product> Products;

    public String getClientToken() {
        return ClientToken;
    }

    public void setClientToken(String clientToken) {
        ClientToken = clientToken;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getPage() {
        return Page;
    }

    public void setPage(int page) {
        Page = page;
    }

    public List<String> getIds() {
        return Ids;
    }

    public void setIds(List<String> ids) {
        Ids = ids;
    }

    public List<Product> getProducts() {
        return Products;
    }

    public void setProducts(List<Product> products) {
        Products = products;
    }
}
