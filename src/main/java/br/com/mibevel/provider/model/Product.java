package br.com.mibevel.provider.model;

import java.util.List;
import java.util.Map;

/**
 * A product with its SKUs, as search and product calls return it. Like Seller and Image, its public
 * fields carry the JSON keys directly. Not final: orders hold ProductWithExtendedWarranty.
 */
public class Product {

    /**
     * The old product id.
     */
    public String Id;

    public String RealId;

    public String Name;

    public String ProductName;

    public String Description;

    public String Brand;

    public boolean Availability;

    public int Quantity;

    public List<Sku> Skus;

    public List<Image> Images;

    /**
     * YouTube video ids.
     */
    public List<String> Videos;

    public List<OrderVariation> OrderedVarations;

    public List<OrderSpecification> OrderedSpecification;

    public List<CollectionFlag> Collection;

    public Map<String, String> Specifications;

    public Map<String, List<String>> Variations;

    public String getId() {
        return Id;
    }

    public String getRealId() {
        return RealId;
    }

    public String getName() {
        return Name;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getDescription() {
        return Description;
    }

    public List<Sku> getSkus() {
        return Skus;
    }

    public Map<String, String> getSpecifications() {
        return Specifications;
    }

    public Map<String, List<String>> getVariations() {
        return Variations;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public boolean isAvailability() {
        return Availability;
    }

    /**
     * Same value as isAvailability. With this getter Kotlin also sees an "availability" property.
     */
    public boolean getAvailability() {
        return Availability;
    }

    public void setAvailability(boolean availability) {
        Availability = availability;
    }
}
