package br.com.mibevel.provider.model;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A physical store with its position and the push message shown near it.
 */
public class StoreLocation implements Comparable<StoreLocation> {

    @Expose
    @SerializedName("Id")
    private Integer Id;

    @Expose
    @SerializedName("Latitude")
    private Double Latitude;

    @Expose
    @SerializedName("Longitude")
    private Double Longitude;

    @Expose
    @SerializedName("IsActive")
    private boolean IsActive;

    @Expose
    @SerializedName("PushMessage")
    private String PushMessage;

    @Expose
    @SerializedName("PushRadius")
    private float PushRadius;

    @Expose
    @SerializedName("PushCooldown")
    private int PushCooldown;

    /**
     * Distance in meters from the device, set locally before the stores are sorted for the
     * geofences.
     */
    private float geoProximity;

    /**
     * Distance from the device as text, set locally by the stores screen; the natural order follows
     * it.
     */
    private String proximity;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public String getPushMessage() {
        return PushMessage;
    }

    public void setPushMessage(String pushMessage) {
        PushMessage = pushMessage;
    }

    public float getPushRadius() {
        return PushRadius;
    }

    public void setPushRadius(float pushRadius) {
        PushRadius = pushRadius;
    }

    public int getPushCooldown() {
        return PushCooldown;
    }

    public void setPushCooldown(int pushCooldown) {
        PushCooldown = pushCooldown;
    }

    public float getGeoProximity() {
        return geoProximity;
    }

    public void setGeoProximity(float geoProximity) {
        this.geoProximity = geoProximity;
    }

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }

    /**
     * The store position as an Android Location, or null when it has no coordinates.
     */
    public Location getAsAndroidLocation() {
        if (Latitude == null || Longitude == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(Latitude);
        location.setLongitude(Longitude);
        return location;
    }

    /**
     * Nearest first by proximity. A store without a numeric proximity sorts last.
     */
    @Override
    public int compareTo(@NonNull StoreLocation other) {
        return Float.compare(proximityValue(this), proximityValue(other));
    }

    private static float proximityValue(StoreLocation store) {
        try {
            return Float.parseFloat(store.proximity);
        } catch (NullPointerException | NumberFormatException e) {
            return Float.MAX_VALUE;
        }
    }
}
