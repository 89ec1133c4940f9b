package br.com.mibevel.base.widget;

import android.content.Context;

/**
 * The base screens' name for utils.ui.dialog.MibevelToastNotification, with the getInstance
 * factory they call.
 */
public class MibevelToastNotification extends br.com.mibevel.utils.ui.dialog.MibevelToastNotification {

    public MibevelToastNotification(Context context) {
        super(context);
    }

    /**
     * A new notification for each call; each screen keeps the one it gets.
     */
    public static MibevelToastNotification getInstance(Context context) {
        return new MibevelToastNotification(context);
    }
}
