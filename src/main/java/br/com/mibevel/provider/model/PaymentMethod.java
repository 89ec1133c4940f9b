/*
 * Describes one payment option of the cart: an id, a type code, a display name and description, a
 * card brand with its number pattern, and the installments on offer along with the chosen one. The
 * class only carries data. Matching a card number against Regex or picking from
 * AvailableInstallments is done by the code that reads it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A way to pay the cart, as listed in Payment.
 */
public class PaymentMethod {

    /**
     * Matched against CreditCard.PaymentSystem.
     */
    @Expose
    @SerializedName("Id")
    private int Id;

    /**
     * One of the Payment.PaymentType codes.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Description")
    private String Description;

    /**
     * One of the CreditCard.Brand codes.
     */
    @Expose
    @SerializedName("Brand")
    private int Brand;

    /**
     * Pattern of the card numbers that belong to this method.
     */
    @Expose
    @SerializedName("Regex")
    private String Regex;

    /**
     * Set through setSelectedInstallment; nothing here checks that it is one of
     * AvailableInstallments.
     */
    @Expose
    @SerializedName("SelectedInstallment")
    private Installment SelectedInstallment;

    /**
     * Null when the server omits the key, because Gson leaves absent fields unset.
     */
    @Expose
    @SerializedName("AvailableInstallments")
    private List<Installment> AvailableInstallments;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getBrand() {
        return Brand;
    }

    public void setBrand(int brand) {
        Brand = brand;
    }

    /**
     * Returned as the raw pattern string; no compiled Pattern is kept here, so a caller must
     * compile it before matching a card number.
     */
    public String getRegex() {
        return Regex;
    }

    public void setRegex(String regex) {
        Regex = regex;
    }

    public Installment getSelectedInstallment() {
        return SelectedInstallment;
    }

    public void setSelectedInstallment(Installment selectedInstallment) {
        SelectedInstallment = selectedInstallment;
    }

    public List<Installment> getAvailableInstallments() {
        return AvailableInstallments;
    }

    public void setAvailableInstallments(List<Installment> availableInstallments) {
        AvailableInstallments = availableInstallments;
    }
}
