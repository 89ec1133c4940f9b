/*
 * Carries an email and a PIN in the JSON members Email and Pin, and Gson builds the body from
 * these two fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the PIN login.
 */
public class ResetPassword {

    @Expose
    @SerializedName("Email")
    private String Email;

    /**
     * Kept as a String, so a PIN with leading zeros keeps them.
     */
    @Expose
    @SerializedName("Pin")
    private String Pin;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }
}
