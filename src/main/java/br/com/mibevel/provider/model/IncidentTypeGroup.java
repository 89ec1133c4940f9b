package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A group of incident types, shown as the header of its IncidentType items.
 */
public class IncidentTypeGroup {

    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("LookupName")
    private String lookupName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return lookupName;
    }

    public void setName(String name) {
        lookupName = name;
    }
}
