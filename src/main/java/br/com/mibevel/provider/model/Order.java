/*
 * Mirrors one placed order from the server. Plain values give its id, status, creation date and
 * total, and nested objects carry the rest: the originating Cart, a TransparentCheckout,
 * PaymentData entries, the ordered products and the shipped packages. The static nested classes
 * PaymentData and Package are reached only through those lists. Every member is a plain getter or
 * setter with no logic, so any check on status or total happens in the code that reads it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A placed order, as returned by place-order and by the order list and detail calls.
 */
public class Order {

    @Expose
    @SerializedName("OrderId")
    private String OrderId;

    /**
     * For example "Fail", "TransparentCheckout" or "canceled"; callers compare it ignoring case.
     */
    @Expose
    @SerializedName("Status")
    private String Status;

    @Expose
    @SerializedName("StatusDescription")
    private String StatusDescription;

    /**
     * Kept as the raw string the server sends; no date parsing happens here, so any format
     * conversion is left to the reader.
     */
    @Expose
    @SerializedName("CreateDate")
    private String CreateDate;

    /**
     * A double, while Offering and extended warranty prices are floats; adding them together
     * widens the float to double.
     */
    @Expose
    @SerializedName("Total")
    private double Total;

    /**
     * The cart the order was placed from. With status "Fail" it carries the messages that explain
     * the failure.
     */
    @Expose
    @SerializedName("Cart")
    private Cart Cart;

    /**
     * The field shares its name with its type, as Cart and PaymentData do. Inside this class a
     * bare TransparentCheckout in an expression means the field, and in a declaration it means the
     * type.
     */
    @Expose
    @SerializedName("TransparentCheckout")
    private TransparentCheckout TransparentCheckout;

    /**
     * Null when the reply has no PaymentData key, because Gson leaves absent fields at their
     * default.
     */
    @Expose
    @SerializedName("PaymentData")
    private List<PaymentData> PaymentData;

    /**
     * Declared with the subclass so that Gson builds ProductWithExtendedWarranty objects, which the
     * order list casts its products to.
     */
    @Expose
    @SerializedName("Products")
    private List<ProductWithExtendedWarranty> Products;

    /**
     * Null when the reply has no Packages key, like the other lists here.
     */
    @Expose
    @SerializedName("Packages")
    private List<Package> Packages;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStatusDescription() {
        return StatusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        StatusDescription = statusDescription;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public double getTotal() {
        return Total;
    }

    public void setTotal(double total) {
        Total = total;
    }

    /**
     * Null unless the server sent a Cart object with the order.
     */
    public Cart getCart() {
        return Cart;
    }

    public void setCart(Cart cart) {
        Cart = cart;
    }

    public TransparentCheckout getTransparentCheckout() {
        return TransparentCheckout;
    }

    public void setTransparentCheckout(TransparentCheckout transparentCheckout) {
        TransparentCheckout = transparentCheckout;
    }

    public List<PaymentData> getPaymentData() {
        return PaymentData;
    }

    public void setPaymentData(List<PaymentData> paymentData) {
        PaymentData = paymentData;
    }

    /**
     * Returns the list itself, not a copy, so a caller that sorts or filters it changes this
     * order's own list.
     */
    public List<ProductWithExtendedWarranty> getProducts() {
        return Products;
    }

    public void setProducts(List<ProductWithExtendedWarranty> products) {
        Products = products;
    }

    public List<Package> getPackages() {
        return Packages;
    }

    public void setPackages(List<Package> packages) {
        Packages = packages;
    }

    /**
     * How one part of the order is paid. Type uses the Payment.PaymentType codes (4 bank slip, 11 bank
     * deposit, 12 promissory).
     */
    public static class PaymentData {

        @Expose
        @SerializedName("Type")
        private int Type;

        @Expose
        @SerializedName("SuccessMessage")
        private String SuccessMessage;

        @Expose
        @SerializedName("BankSlipCode")
        private String BankSlipCode;

        @Expose
        @SerializedName("Url")
        private String Url;

        @Expose
        @SerializedName("PdfUrl")
        private String PdfUrl;

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getSuccessMessage() {
            return SuccessMessage;
        }

        public void setSuccessMessage(String successMessage) {
            SuccessMessage = successMessage;
        }

        public String getBankSlipCode() {
            return BankSlipCode;
        }

        public void setBankSlipCode(String bankSlipCode) {
            BankSlipCode = bankSlipCode;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getPdfUrl() {
            return PdfUrl;
        }

        public void setPdfUrl(String pdfUrl) {
            PdfUrl = pdfUrl;
        }
    }

    /**
     * A shipped package. The JSON key and accessor keep the spelling "TrankingCode".
     */
    public static class Package {

        @Expose
        @SerializedName("TrankingCode")
        private String TrankingCode;

        @Expose
        @SerializedName("Courier")
        private String Courier;

        /**
         * Unlike TrankingCode, this key is spelled TrackingUrl, so the two must not be made to
         * match when renaming without also changing the server keys.
         */
        @Expose
        @SerializedName("TrackingUrl")
        private String TrackingUrl;

        public String getTrankingCode() {
            return TrankingCode;
        }

        public void setTrankingCode(String trankingCode) {
            TrankingCode = trankingCode;
        }

        public String getCourier() {
            return Courier;
        }

        public void setCourier(String courier) {
            Courier = courier;
        }

        public String getTrackingUrl() {
            return TrackingUrl;
        }

        public void setTrackingUrl(String trackingUrl) {
            TrackingUrl = trackingUrl;
        }
    }
}
