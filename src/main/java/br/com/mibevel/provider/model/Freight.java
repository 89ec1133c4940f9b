/*
 * Describes one shipping option for a cart, with its id, prices, estimate, pickup point, receiver
 * and delivery windows, mapped from JSON by Gson. It also keeps a local selected flag, converts
 * the estimate to minutes, and copies itself by a Gson round trip.
 */
package br.com.mibevel.provider.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Freight {

    /**
     * Int codes for the Type field, which starts at Normal (0).
     */
    public static abstract class Type {
        public static final int Normal = 0;
        public static final int WITHDRAW_IN_STORE_BUTTON = 1;
        public static final int WITHDRAW_IN_STORE = 2;
    }

    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("Description")
    private String Description;

    @Expose
    @SerializedName("ShippingEstimate")
    private int ShippingEstimate;

    @SerializedName("ShippingEstimateInMinutes")
    private int ShippingEstimateInMinutes = -1;

    @Expose
    @SerializedName("Price")
    private float Price;

    @Expose
    @SerializedName("ListPrice")
    private float ListPrice;

    private boolean selected;

    /**
     * Stays null unless JSON or the setter supplies a pickup point.
     */
    @Expose
    @SerializedName("PickupPointId")
    private String PickupPointId = null;

    @Expose
    @SerializedName("CartId")
    private String CartId;

    @Expose
    @SerializedName("Hidden")
    private boolean Hidden;

    @Expose
    @SerializedName("Type")
    private int Type = 0;

    @Expose
    @SerializedName("ReceiverName")
    private String ReceiverName;

    @Expose
    @SerializedName("ReceiverDocument")
    private String ReceiverDocument;

    /**
     * The JSON key is singular and holds one DeliveryWindow, though the field and its accessors
     * use a plural name.
     */
    @Expose
    @SerializedName("SelectedDeliveryWindow")
    private DeliveryWindow SelectedDeliveryWindows;

    @Expose
    @SerializedName("States")
    private List<State> States;

    @Expose
    @SerializedName("AvailableDeliveryWindows")
    private List<DeliveryWindow> AvailableDeliveryWindows;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    /**
     * @return Janelas de entregas disponíveis.
     */
    public List<DeliveryWindow> getAvailableDeliveryWindows() {
        return AvailableDeliveryWindows;
    }

    /**
     * @param deliveryWindows Janelas de entregas disponíveis.
     */
    public void setAvailableDeliveryWindows(List<DeliveryWindow> deliveryWindows) {
        AvailableDeliveryWindows = deliveryWindows;
    }

    public float getListPrice() {
        return ListPrice;
    }

    public void setListPrice(float listPrice) {
        this.ListPrice = listPrice;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        this.Price = price;
    }

    public int getShippingEstimate() {
        return ShippingEstimate;
    }

    public void setShippingEstimate(int shippingEstimate) {
        this.ShippingEstimate = shippingEstimate;
    }

    public DeliveryWindow getSelectedDeliveryWindows() {
        return SelectedDeliveryWindows;
    }

    public void setSelectedDeliveryWindows(DeliveryWindow selectedDeliveryWindow) {
        SelectedDeliveryWindows = selectedDeliveryWindow;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public List<State> getStates() {
        return States;
    }

    public void setStates(List<State> states) {
        States = states;
    }

    public boolean isHidden() {
        return Hidden;
    }

    public void setHidden(boolean hidden) {
        Hidden = hidden;
    }

    public String getReceiverName() {
        return ReceiverName;
    }

    public void setReceiverName(String receiverName) {
        ReceiverName = receiverName;
    }

    public String getReceiverDocument() {
        return ReceiverDocument;
    }

    public void setReceiverDocument(String receiverDocument) {
        ReceiverDocument = receiverDocument;
    }

    public String getPickupPointId() {
        return PickupPointId;
    }

    public void setPickupPointId(String pickupPointId) {
        PickupPointId = pickupPointId;
    }

    public int getShippingEstimateInMinutes() {
        return ShippingEstimateInMinutes;
    }

    public void setShippingEstimateInMinutes(int shippingEstimateInMinutes) {
        ShippingEstimateInMinutes = shippingEstimateInMinutes;
    }

    /**
     * Falls back to ShippingEstimate counted as days when no minute value is set:
     * ShippingEstimateInMinutes -1 and ShippingEstimate 3 give 3 * 24 * 60 = 4320. Any value of 0
     * or more is returned as it is.
     */
    public int getFinalShippingEstimateInMinutes() {
        return ShippingEstimateInMinutes < 0 ? (ShippingEstimate * 24 * 60) : ShippingEstimateInMinutes;
    }

    public Freight deepclone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Freight.class);
    }
}
