package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An error: either the body of a failed backend reply, one entry of Cart.messages, or a failure the
 * app reports itself with one of its own codes.
 */
public class MibevelError {

    /**
     * Codes set by the app itself: -1 unexpected failure, -2 no connection or timeout, -3 a reply
     * that could not be parsed, -4 a folder that could not be created. Other codes come from the
     * server.
     */
    @Expose
    @SerializedName("Code")
    private int Code;

    @Expose
    @SerializedName("Message")
    private String Message;

    /**
     * The HTTP status of the failed reply. It has no JSON key of its own in the server body:
     * Service.handleError sets it.
     */
    @Expose
    @SerializedName("HttpCode")
    private int HttpCode;

    public MibevelError() {
    }

    public MibevelError(int code) {
        this.Code = code;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getHttpCode() {
        return HttpCode;
    }

    public void setHttpCode(int httpCode) {
        HttpCode = httpCode;
    }
}
