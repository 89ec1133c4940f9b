/*
 * Describes one cart line: ids, seller, name and image, quantity and position, prices and
 * measurement data, selection and gift flags, offerings, chosen bundles, freight choices and
 * attachments. Bundles holds further CartItem objects, so a line can carry child lines of the same
 * shape. Every accessor only reads or writes a field. notRemovableFromCart is public, has no
 * accessors and is the only field without @Expose.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One line of the cart. It is also built locally (CartManager.toCartItem) and posted as part of
 * request bodies.
 */
public class CartItem {

    @Expose
    @SerializedName("CartId")
    private String CartId;

    /**
     * Id and RealId are two separate strings, both kept as sent; this class sets no link between
     * them.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("RealId")
    private String RealId;

    @Expose
    @SerializedName("SkuId")
    private String SkuId;

    /**
     * SellerId and SellerName are set apart; nothing here ties one to the other.
     */
    @Expose
    @SerializedName("SellerId")
    private String SellerId;

    @Expose
    @SerializedName("SellerName")
    private String SellerName;

    @Expose
    @SerializedName("Name")
    private String Name;

    /**
     * Image here is an object type, unlike the Image string of BannerList.Banner.
     */
    @Expose
    @SerializedName("Image")
    private Image Image;

    /**
     * An int that defaults to 0 when absent; nothing here rejects zero or negative counts.
     */
    @Expose
    @SerializedName("Quantity")
    private int Quantity;

    /**
     * Not checked for uniqueness or range here.
     */
    @Expose
    @SerializedName("Position")
    private int Position;

    @Expose
    @SerializedName("Price")
    private float Price;

    /**
     * Price and ListPrice are set apart, and nothing here keeps ListPrice at or above Price; e.g.
     * 80 and 100 are stored as they come.
     */
    @Expose
    @SerializedName("ListPrice")
    private float ListPrice;

    /**
     * Measurement is text, not a number, so a value such as "0.5" is not parsed here.
     */
    @Expose
    @SerializedName("Measurement")
    private String Measurement;

    @Expose
    @SerializedName("MeasurementUnit")
    private String MeasurementUnit;

    @Expose
    @SerializedName("MeasurementPrice")
    private float MeasurementPrice;

    /**
     * False when absent from the JSON.
     */
    @Expose
    @SerializedName("Selected")
    private boolean Selected;

    /**
     * The accessors are isGift and setGift, but Gson uses the field, so the JSON name stays
     * IsGift.
     */
    @Expose
    @SerializedName("IsGift")
    private boolean IsGift;

    /**
     * Read directly by the cart adapter: such a line cannot be removed or selected.
     */
    @SerializedName("NotRemovableFromCart")
    public boolean notRemovableFromCart;

    @Expose
    @SerializedName("Offerings")
    private List<Offering> Offerings;

    /**
     * The offerings already chosen for this line (for example a warranty), as cart lines.
     */
    @Expose
    @SerializedName("Bundles")
    private List<CartItem> Bundles;

    /**
     * Ids of the freights that can deliver this line.
     */
    @Expose
    @SerializedName("FreightIds")
    private List<String> FreightIds;

    /**
     * Nothing here checks that this id is one of FreightIds.
     */
    @Expose
    @SerializedName("SelectedFreightId")
    private String SelectedFreightId;

    /**
     * An int, so an absent value reads as 0 and cannot be told apart from a window whose id is 0.
     */
    @Expose
    @SerializedName("SelectedDeliveryWindowId")
    private int SelectedDeliveryWindowId;

    /**
     * Only setAttachments reaches this list; the class has no getter for it.
     */
    @Expose
    @SerializedName("Attachments")
    private List<DTOCartItemAttachment> Attachments;

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String cartId) {
        CartId = cartId;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRealId() {
        return RealId;
    }

    public void setRealId(String realId) {
        RealId = realId;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        SkuId = skuId;
    }

    public String getSellerId() {
        return SellerId;
    }

    public void setSellerId(String sellerId) {
        SellerId = sellerId;
    }

    public String getSellerName() {
        return SellerName;
    }

    public void setSellerName(String sellerName) {
        SellerName = sellerName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Image getImage() {
        return Image;
    }

    public void setImage(Image image) {
        Image = image;
    }

    public int getQuantity() {
        return Quantity;
    }

    /**
     * Stores the value as given, with no bounds check.
     */
    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public float getListPrice() {
        return ListPrice;
    }

    public void setListPrice(float listPrice) {
        ListPrice = listPrice;
    }

    public String getMeasurement() {
        return Measurement;
    }

    public void setMeasurement(String measurement) {
        Measurement = measurement;
    }

    public String getMeasurementUnit() {
        return MeasurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        MeasurementUnit = measurementUnit;
    }

    public float getMeasurementPrice() {
        return MeasurementPrice;
    }

    public void setMeasurementPrice(float measurementPrice) {
        MeasurementPrice = measurementPrice;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public boolean isGift() {
        return IsGift;
    }

    public void setGift(boolean gift) {
        IsGift = gift;
    }

    public List<Offering> getOfferings() {
        return Offerings;
    }

    public void setOfferings(List<Offering> offerings) {
        Offerings = offerings;
    }

    /**
     * Returns the nested list itself, so changes to it change this line.
     */
    public List<CartItem> getBundles() {
        return Bundles;
    }

    public void setBundles(List<CartItem> bundles) {
        Bundles = bundles;
    }

    public List<String> getFreightIds() {
        return FreightIds;
    }

    public void setFreightIds(List<String> freightIds) {
        FreightIds = freightIds;
    }

    public String getSelectedFreightId() {
        return SelectedFreightId;
    }

    public void setSelectedFreightId(String selectedFreightId) {
        SelectedFreightId = selectedFreightId;
    }

    public int getSelectedDeliveryWindowId() {
        return SelectedDeliveryWindowId;
    }

    public void setSelectedDeliveryWindowId(int selectedDeliveryWindowId) {
        SelectedDeliveryWindowId = selectedDeliveryWindowId;
    }

    public void setAttachments(List<DTOCartItemAttachment> attachments) {
        Attachments = attachments;
    }
}
