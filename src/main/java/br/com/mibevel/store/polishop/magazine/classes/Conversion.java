/*
 * Converts between dp and pixels using the app's screen density, where 160 dpi is the 1:1
 * baseline.
 */
package br.com.mibevel.store.polishop.magazine.classes;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import br.com.mibevel.service.MibevelApplication;

public class Conversion {

    public static int convertDpToPixel(float dp){
        Resources resources = MibevelApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, densityDpi 480 gives a factor of 3, so 10.5 dp becomes 31.5, and the int
        // cast truncates it to 31 px.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = MibevelApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
}
