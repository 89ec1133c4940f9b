/*
 * Gson builds the search body from three fields, written under the JSON names ProductId, Title and
 * Type, and the getters and setters only read and replace them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the related products search.
 */
public class RelatedProductRequest {

    /**
     * ProductId and Type are primitive ints, so when they are never set Gson writes them as 0
     * rather than leaving them out.
     */
    @Expose
    @SerializedName("ProductId")
    private int ProductId;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("Type")
    private int Type;

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
