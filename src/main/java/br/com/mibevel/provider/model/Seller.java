/*
 * Holds one seller's price offer in public fields; without annotations, Gson uses the field names,
 * such as "Id", as JSON keys.
 */
package br.com.mibevel.provider.model;

public class Seller {

    public String Id;
    public float Price;
    public float ListPrice;
    public int Quantity;
    public String Name;
    public BestInstallment BestInstallment;

    public Seller() {

    }

    public Seller(String sellerId, float price) {
        this.Id = sellerId;
        this.Price = price;
    }
}
