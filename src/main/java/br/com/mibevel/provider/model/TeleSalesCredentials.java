package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Credentials of a telesales operator, kept as JSON in preferences and sent as request headers.
 */
public class TeleSalesCredentials {

    @Expose
    @SerializedName("Email")
    private String Email;

    @Expose
    @SerializedName("Password")
    private String Password;

    /**
     * The chosen seller, sent in the mibevel-utm-source header.
     */
    @Expose
    @SerializedName("Utm")
    private String Utm;

    /**
     * Preferences key under which the credentials are stored as JSON.
     */
    public static final String KEY_TELESALES_CREDENTIALS = "TeleSalesCredentials";

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getUtm() {
        return Utm;
    }

    public void setUtm(String utm) {
        Utm = utm;
    }
}
