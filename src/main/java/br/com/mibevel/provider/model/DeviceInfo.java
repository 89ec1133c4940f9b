/*
 * Groups what identifies this device to the backend: its device id, push token, advertising id and
 * OneSignal player id, plus a client token and e-mail and a location. All fields are Strings
 * mapped by SerializedName, so renaming a key changes the JSON the backend sees while the Java
 * names stay the same.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device as registered with the backend; also kept in preferences.
 */
public class DeviceInfo {

    @Expose
    @SerializedName("DeviceId")
    private String DeviceId;

    @Expose
    @SerializedName("PushToken")
    private String PushToken;

    /**
     * Google advertising id.
     */
    @Expose
    @SerializedName("GAID")
    private String GAID;

    /**
     * OneSignal player id.
     */
    @Expose
    @SerializedName("PlayerId")
    private String PlayerId;

    /**
     * ClientToken and ClientEmail tie the device to a client; they stay null when none is set.
     */
    @Expose
    @SerializedName("ClientToken")
    private String ClientToken;

    @Expose
    @SerializedName("ClientEmail")
    private String ClientEmail;

    /**
     * Latitude and longitude are text, not numbers, so they go into JSON as strings and no parsing
     * or rounding happens here.
     */
    @Expose
    @SerializedName("Latitude")
    private String Latitude;

    @Expose
    @SerializedName("Longitude")
    private String Longitude;

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getPushToken() {
        return PushToken;
    }

    public void setPushToken(String pushToken) {
        PushToken = pushToken;
    }

    public String getGAID() {
        return GAID;
    }

    public void setGAID(String gAID) {
        GAID = gAID;
    }

    public String getPlayerId() {
        return PlayerId;
    }

    public void setPlayerId(String playerId) {
        PlayerId = playerId;
    }

    public String getClientToken() {
        return ClientToken;
    }

    public void setClientToken(String clientToken) {
        ClientToken = clientToken;
    }

    public String getClientEmail() {
        return ClientEmail;
    }

    public void setClientEmail(String clientEmail) {
        ClientEmail = clientEmail;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }
}
