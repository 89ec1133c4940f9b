package br.com.mibevel.provider.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sales channel the app can switch to. Read from the store configuration and stored as JSON.
 */
public class SalesChannel {

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Icon")
    private String Icon;

    @Expose
    @SerializedName("Address")
    private String Address;

    /**
     * Host of the channel's backend; the base URL switches to it.
     */
    @Expose
    @SerializedName("Host")
    private String Host;

    /**
     * Sent in the mibevel-saleschannel header.
     */
    @Expose
    @SerializedName("Channel")
    private String Channel;

    /**
     * 1 requires a logged client.
     */
    @Expose
    @SerializedName("Type")
    private int Type;

    /**
     * Channels are grouped in tabs by this value.
     */
    @Expose
    @SerializedName("Tab")
    private String Tab;

    @Expose
    @SerializedName("Latitude")
    private Double Latitude;

    @Expose
    @SerializedName("Longitude")
    private Double Longitude;

    /**
     * Distance from the device, set locally; null until measured.
     */
    private Float distanceToDevice;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getHost() {
        return Host;
    }

    public void setHost(String host) {
        Host = host;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTab() {
        return Tab;
    }

    public void setTab(String tab) {
        Tab = tab;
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

    public Float getDistanceToDevice() {
        return distanceToDevice;
    }

    public void setDistanceToDevice(Float distanceToDevice) {
        this.distanceToDevice = distanceToDevice;
    }

    /**
     * The channel position as an Android Location, or null when it has no coordinates.
     */
    public Location getLocation() {
        if (Latitude == null || Longitude == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(Latitude);
        location.setLongitude(Longitude);
        return location;
    }
}
