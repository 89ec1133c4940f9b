/*
 * Gson fills the two fields from the Success and Message members of a reply.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Plain reply of calls that only report success and a message.
 */
public class ReturnMessage {

    /**
     * A reply without Success leaves it false, since a primitive boolean starts false and Gson
     * only sets members it finds.
     */
    @Expose
    @SerializedName("Success")
    private boolean Success;

    @Expose
    @SerializedName("Message")
    private String Message;

    public boolean getSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
