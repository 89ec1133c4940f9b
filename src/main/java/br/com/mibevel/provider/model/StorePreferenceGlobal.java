/*
 * Holds the list of custom pages from a store's global settings. parseStorePreference builds a new
 * instance that shares the same CustomPages list as storePreference.getGlobal(), and it needs both
 * storePreference and its Global to be non-null, or a NullPointerException is thrown.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StorePreferenceGlobal {

    public static StorePreferenceGlobal parseStorePreference(StorePreference storePreference) {
        StorePreferenceGlobal storePreferenceGlobal = new StorePreferenceGlobal();
        storePreferenceGlobal.setCustomPages(storePreference.getGlobal().getCustomPages());
        return storePreferenceGlobal;
    }

    @SerializedName("CustomPages")
    @Expose
    private List<CustomPage> CustomPages;

    public List<CustomPage> getCustomPages() {
        return CustomPages;
    }

    public void setCustomPages(List<CustomPage> customPages) {
        CustomPages = customPages;
    }
}
