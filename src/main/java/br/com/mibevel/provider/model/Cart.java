/*
 * Holds the cart as decoded from JSON: its id, lines, client, delivery and payment data, float
 * totals, flags, gifts, employee, coupon, best installment, open text and applied promotions.
 * Nested Shipping and RatesAndBenefit hold the delivery choices and the promotion settings. Each
 * field's JSON name equals its field name. Every accessor only reads or writes a field, so nothing
 * is derived or checked here when, for instance, Items changes.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The shopping cart as every cart endpoint returns it. It is also stored whole as JSON and posted
 * back as a request body, so every field must round-trip through Gson.
 */
public class Cart {

    @Expose
    @SerializedName("Id")
    private String Id;

    /**
     * Kept as a java.util.List so callers can remove an item in place.
     */
    @Expose
    @SerializedName("Items")
    private List<CartItem> Items;

    @Expose
    @SerializedName("Client")
    private ClientData Client;

    /**
     * Messages the server attaches to this reply. Callers show them once and then set the list to
     * null before saving the cart.
     */
    @Expose
    @SerializedName("Messages")
    private List<MibevelError> Messages;

    /**
     * The field is named like the nested class. Java keeps type and variable names apart, so the
     * type here is Cart.Shipping.
     */
    @Expose
    @SerializedName("Shipping")
    private Shipping Shipping;

    @Expose
    @SerializedName("Payment")
    private Payment Payment;

    /**
     * Stored as received, not computed: with TotalOfProducts 100, TotalShipping 10 and Discount 5,
     * nothing here makes Total equal 105.
     */
    @Expose
    @SerializedName("Total")
    private float Total;

    @Expose
    @SerializedName("TotalOfProducts")
    private float TotalOfProducts;

    @Expose
    @SerializedName("TotalShipping")
    private float TotalShipping;

    /**
     * A float like the totals; this class does not fix whether it arrives positive or negative.
     */
    @Expose
    @SerializedName("Discount")
    private float Discount;

    @Expose
    @SerializedName("Tax")
    private float Tax;

    /**
     * Booleans default to false when the JSON leaves them out, so an absent CanEditData reads as
     * false.
     */
    @Expose
    @SerializedName("CanEditData")
    private boolean CanEditData;

    /**
     * Gson reads the field, not the accessors, so the JSON name stays IsLogged even though the
     * accessors are isLogged and setLogged.
     */
    @Expose
    @SerializedName("IsLogged")
    private boolean IsLogged;

    @Expose
    @SerializedName("Gifts")
    private List<Gift> Gifts;

    @Expose
    @SerializedName("Employee")
    private Employee Employee;

    @Expose
    @SerializedName("Coupon")
    private Coupon Coupon;

    /**
     * Declared as Installment, so Gson builds a plain Installment here, not the BestInstallment
     * subclass.
     */
    @Expose
    @SerializedName("BestInstallment")
    private Installment BestInstallment;

    @Expose
    @SerializedName("OpenText")
    private OpenText OpenText;

    /**
     * Each applied promotion is one RatesAndBenefit; null when the JSON lacks the member.
     */
    @Expose
    @SerializedName("RatesAndBenefits")
    private List<RatesAndBenefit> RatesAndBenefits;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public List<CartItem> getItems() {
        return Items;
    }

    /**
     * Keeps the given list itself, so later changes to the caller's list show up in this cart.
     */
    public void setItems(List<CartItem> items) {
        Items = items;
    }

    public ClientData getClient() {
        return Client;
    }

    public void setClient(ClientData client) {
        Client = client;
    }

    public List<MibevelError> getMessages() {
        return Messages;
    }

    public void setMessages(List<MibevelError> messages) {
        Messages = messages;
    }

    public Shipping getShipping() {
        return Shipping;
    }

    public void setShipping(Shipping shipping) {
        Shipping = shipping;
    }

    public Payment getPayment() {
        return Payment;
    }

    public void setPayment(Payment payment) {
        Payment = payment;
    }

    public float getTotal() {
        return Total;
    }

    public void setTotal(float total) {
        Total = total;
    }

    public float getTotalOfProducts() {
        return TotalOfProducts;
    }

    public void setTotalOfProducts(float totalOfProducts) {
        TotalOfProducts = totalOfProducts;
    }

    public float getTotalShipping() {
        return TotalShipping;
    }

    public void setTotalShipping(float totalShipping) {
        TotalShipping = totalShipping;
    }

    public float getDiscount() {
        return Discount;
    }

    public void setDiscount(float discount) {
        Discount = discount;
    }

    public float getTax() {
        return Tax;
    }

    public void setTax(float tax) {
        Tax = tax;
    }

    public boolean isCanEditData() {
        return CanEditData;
    }

    public void setCanEditData(boolean canEditData) {
        CanEditData = canEditData;
    }

    public boolean isLogged() {
        return IsLogged;
    }

    public void setLogged(boolean logged) {
        IsLogged = logged;
    }

    public List<Gift> getGifts() {
        return Gifts;
    }

    public void setGifts(List<Gift> gifts) {
        Gifts = gifts;
    }

    public Employee getEmployee() {
        return Employee;
    }

    public void setEmployee(Employee employee) {
        Employee = employee;
    }

    public Coupon getCoupon() {
        return Coupon;
    }

    public void setCoupon(Coupon coupon) {
        Coupon = coupon;
    }

    public Installment getBestInstallment() {
        return BestInstallment;
    }

    /**
     * Accepts any Installment, including a BestInstallment, since the subclass can stand in for
     * it.
     */
    public void setBestInstallment(Installment bestInstallment) {
        BestInstallment = bestInstallment;
    }

    public OpenText getOpenText() {
        return OpenText;
    }

    public void setOpenText(OpenText openText) {
        OpenText = openText;
    }

    public List<RatesAndBenefit> getRatesAndBenefits() {
        return RatesAndBenefits;
    }

    public void setRatesAndBenefits(List<RatesAndBenefit> ratesAndBenefits) {
        RatesAndBenefits = ratesAndBenefits;
    }

    /**
     * Delivery data of the cart: the chosen address, the addresses the client may pick and every
     * freight offered for the cart.
     */
    public static class Shipping {

        /**
         * Nothing here checks that SelectedAddress is one of AvailableAddresses.
         */
        @Expose
        @SerializedName("SelectedAddress")
        private ClientAddress SelectedAddress;

        @Expose
        @SerializedName("AvailableAddresses")
        private List<ClientAddress> AvailableAddresses;

        @Expose
        @SerializedName("AllFreights")
        private List<Freight> AllFreights;

        public ClientAddress getSelectedAddress() {
            return SelectedAddress;
        }

        public void setSelectedAddress(ClientAddress selectedAddress) {
            SelectedAddress = selectedAddress;
        }

        public List<ClientAddress> getAvailableAddresses() {
            return AvailableAddresses;
        }

        public void setAvailableAddresses(List<ClientAddress> availableAddresses) {
            AvailableAddresses = availableAddresses;
        }

        /**
         * Returns the list itself, not a copy.
         */
        public List<Freight> getAllFreights() {
            return AllFreights;
        }

        public void setAllFreights(List<Freight> allFreights) {
            AllFreights = allFreights;
        }
    }

    /**
     * A promotion applied to the cart. Parameters holds its settings, such as the coupon code under
     * "couponCode@Marketing".
     */
    public static class RatesAndBenefit {

        @Expose
        @SerializedName("Id")
        private String Id;

        /**
         * Null when the JSON has no Parameters; a missing key, such as an absent coupon code,
         * makes get return null.
         */
        @Expose
        @SerializedName("Parameters")
        private Map<String, String> Parameters;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        /**
         * Returns the map itself, so a put through it changes this promotion.
         */
        public Map<String, String> getParameters() {
            return Parameters;
        }

        public void setParameters(Map<String, String> parameters) {
            Parameters = parameters;
        }
    }
}
