package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One setting of the store configuration.
 */
public class ConfigurationItem {

    /**
     * The setting name, matched against ConfigurationEnum keys.
     */
    @Expose
    @SerializedName("Key")
    private String Key;

    /**
     * The value as Gson parsed it: a String, Boolean, Double, list or map.
     */
    @Expose
    @SerializedName("Value")
    private Object Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public Object getValue() {
        return Value;
    }

    public void setValue(Object value) {
        Value = value;
    }
}
