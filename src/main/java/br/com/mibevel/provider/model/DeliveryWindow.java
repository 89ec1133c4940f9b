/*
 * Represents one delivery time slot with its prices and timestamp strings, and turns the slot into
 * display text. Both formatting methods parse StartDate with STRING_TO_DATE, format it, then
 * append the end time cut straight from the EndDate string.
 */
package br.com.mibevel.provider.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;

public class DeliveryWindow {

    private final static String LOG_TAG = "DeviveryWindow";
    /**
     * The Z is quoted, so it is matched as plain text and the time is read in the default time
     * zone.
     */
    public final static String STRING_TO_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Weekday and month names follow the default locale; the pattern ends in "e " so the end time
     * can be appended.
     */
    public final static String DATE_TO_STRING = "EEE',' dd 'de' MMMM '\nentre' HH:mm 'e' ";

    @Expose
    @SerializedName("StartDate")
    private String StartDate;

    @Expose
    @SerializedName("Price")
    private float Price;

    @Expose
    @SerializedName("EndDate")
    private String EndDate;

    @Expose
    @SerializedName("ListPrice")
    private float ListPrice;

    @Expose
    @SerializedName("Id")
    private int Id;

    @Expose
    @SerializedName("Tax")
    private float Tax;

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        this.EndDate = endDate;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        this.StartDate = startDate;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        this.Price = price;
    }

    public float getListPrice() {
        return ListPrice;
    }

    public void setListPrice(float listPrice) {
        this.ListPrice = listPrice;
    }

    public float getTax() {
        return Tax;
    }

    public void setTax(float tax) {
        this.Tax = tax;
    }

    public String toHumanReadableString() {
        // Runs before the try, so a null EndDate or one without a T throws instead of returning an
        // empty string. The first five characters after the T, as in 18:30:00Z, give 18:30.
        String hhmmE = this.EndDate.split("T")[1].substring(0, 5);

        String str = "";
        try {
            str = new SimpleDateFormat(DATE_TO_STRING).format(new SimpleDateFormat(STRING_TO_DATE).parse(this.StartDate));
            str += hhmmE;
        } catch (Exception e) {
            // A StartDate that fails to parse is logged and yields an empty string with no end
            // time.
            Log.e(LOG_TAG, "Problemas formatando datas, retornando data vazia: " + e.getMessage());
            e.printStackTrace();
        }
        return str;
    }

    public String toAdapterParseableValue() {
        String hhmmE = this.EndDate.split("T")[1].substring(0, 5);

        String str = "";
        try {
            // Gives day, short month name and the time range separated by |, ending in e and the
            // end time.
            str = new SimpleDateFormat("dd'|'MMM'|entre' HH:mm 'e' ").format(new SimpleDateFormat(STRING_TO_DATE).parse(this.StartDate));
            str += hhmmE;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Problemas formatando datas, retornando data vazia: " + e.getMessage());
            e.printStackTrace();
        }
        return str;
    }

}
