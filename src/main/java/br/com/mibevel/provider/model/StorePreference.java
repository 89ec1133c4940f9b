/*
 * Groups store-wide settings mapped to JSON under the keys "Global", "Configuration" and
 * "Contacts": one global object plus lists of configuration items and contacts. The accessors only
 * get and set fields, so lists are kept by reference, and any part missing from the JSON stays
 * null.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StorePreference {

    @SerializedName("Global")
    @Expose
    private StorePreferenceGlobal Global;
    @SerializedName("Configuration")
    @Expose
    private List<ConfigurationItem> Configuration;
    @SerializedName("Contacts")
    @Expose
    private List<Contact> Contacts;

    public StorePreferenceGlobal getGlobal() {
        return Global;
    }

    public void setGlobal(StorePreferenceGlobal global) {
        Global = global;
    }

    public List<ConfigurationItem> getConfiguration() {
        return Configuration;
    }

    public void setConfiguration(List<ConfigurationItem> configuration) {
        Configuration = configuration;
    }

    public List<Contact> getContacts() {
        return Contacts;
    }

    public void setContacts(List<Contact> contacts) {
        Contacts = contacts;
    }
}
