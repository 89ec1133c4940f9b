package br.com.mibevel.provider.model;

/**
 * One row of the search suggestions list, built locally.
 */
public class SearchAutoComplete {

    /**
     * 0 marks a result: a product, or a text when product is null. Other values are tips.
     */
    private int Type;

    private String Name;

    private Product Product;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Product getProduct() {
        return Product;
    }

    public void setProduct(Product product) {
        Product = product;
    }
}
