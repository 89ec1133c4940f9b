/*
 * Keeps one shared StoreTheme whose MibevelTheme getInstance loads from Cache whenever it is still
 * missing, and derives the button UIFormat from StoreConfig with ROUNDED as the fallback. The
 * mocked methods return fixed values that ignore stored configuration.
 */
package br.com.mibevel.service.singleton;

import android.content.Context;

import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.MibevelColor;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.service.MibevelApplication;

public class StoreTheme {

    private static StoreTheme instance;

    private MibevelTheme mibevelTheme;

    public static void init(Context context) {
        // Only creates the empty instance; the theme is loaded later by getInstance.
        if (instance == null) {
            instance = new StoreTheme();
        }
    }

    public static StoreTheme getInstance(Context context) {
        if (instance == null) {
            instance = new StoreTheme();
        }

        // A new Cache is asked on each call while the theme stays null, so a null from Cache means
        // the next call tries again.
        if (instance.mibevelTheme == null) {
            Cache cache = new Cache();
            instance.setMibevelTheme(cache.getTheme());
        }

        return instance;
    }

    public MibevelTheme getMibevelTheme() {
        return mibevelTheme;
    }

    public void setMibevelTheme(MibevelTheme mibevelTheme) {
        this.mibevelTheme = mibevelTheme;
    }

    public UIFormat getUIFormat() {
        String buttonFormatString = StoreConfig.getInstance(MibevelApplication.getInstance()).getConfigurationString(ConfigurationEnum.buttonsDefaultFormat);

        if (buttonFormatString == null || buttonFormatString.isEmpty()) {
            return UIFormat.ROUNDED;
        }
        try {
            // Case is ignored, so "rounded" becomes ROUNDED; an unknown name makes valueOf throw
            // and also falls back to ROUNDED.
            return UIFormat.valueOf(buttonFormatString.toUpperCase());
        } catch (Exception e) {
            return UIFormat.ROUNDED;
        }
    }

    public UIFormat getMockedUIFormat() {
        return UIFormat.ROUNDED;
    }

    public static MibevelTheme getMockedTheme() {
        MibevelTheme t = new MibevelTheme();
        // A new object on each call; only the cart badge and order loading colors are set.
        t.setNavigationBarCartBadgeColor(new MibevelColor(6, 82, 221, 1f));

        t.setPlaceOrderLoadingColor(new MibevelColor(0, 148, 50, 1f));

        return t;
    }
}
