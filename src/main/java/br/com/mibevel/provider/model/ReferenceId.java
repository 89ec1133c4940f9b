/*
 * A pair of strings, Key and Value, that Gson reads from and writes to the JSON members of the
 * same names; the getters and setters only read and replace the two fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reference id of a SKU, such as its "RefId".
 */
public class ReferenceId {

    @Expose
    @SerializedName("Key")
    private String Key;

    @Expose
    @SerializedName("Value")
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
