/*
 * Carries the credentials sent to the server as JSON under the keys Email, Password and Pin, each
 * filled through its own setter; a field that is never set stays null.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the login, PIN and password calls.
 */
public class LoginBody {

    @Expose
    @SerializedName("Email")
    private String Email;

    @Expose
    @SerializedName("Password")
    private String Password;

    @Expose
    @SerializedName("Pin")
    private String Pin;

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

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }
}
