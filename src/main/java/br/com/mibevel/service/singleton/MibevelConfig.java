package br.com.mibevel.service.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

/**
 * App-wide settings: the preferences file every screen shares, and the values kept in memory for
 * the whole process.
 */
public class MibevelConfig {

    /**
     * Renaming the file orphans every value already saved on the device.
     */
    private static final String PREFERENCES_NAME = "MibevelConfig";

    private static MibevelConfig ourInstance = new MibevelConfig();

    /**
     * E-mail of the last login.
     */
    public static String clientEmail;

    private MenuItem cartItem;
    /**
     * Zero or less means none: the bundled logo is shown.
     */
    private int storeLogoId;

    public static MibevelConfig getInstance() {
        return ourInstance;
    }

    public static MibevelConfig getOurInstance() {
        return ourInstance;
    }

    private MibevelConfig() {
    }

    /**
     * Opened through the application context, so every caller gets the same file.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public MenuItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(MenuItem cartItem) {
        this.cartItem = cartItem;
    }

    public int getStoreLogoId() {
        return storeLogoId;
    }
}
