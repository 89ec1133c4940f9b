/*
 * Holds four plain strings that Gson writes under Subject, Message, Email and Store. The class
 * checks none of them, so empty or null values are kept as the caller sets them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the bug report call.
 */
public class BugReport {

    @Expose
    @SerializedName("Subject")
    private String Subject;

    @Expose
    @SerializedName("Message")
    private String Message;

    /**
     * Any string is accepted; the form of the address is not checked here.
     */
    @Expose
    @SerializedName("Email")
    private String Email;

    @Expose
    @SerializedName("Store")
    private String Store;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getStore() {
        return Store;
    }

    public void setStore(String store) {
        Store = store;
    }
}
