package br.com.mibevel.utils.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The screens' loading dialog: a ProgressDialog whose text can change while it shows.
 */
public class MibevelProgressDialog extends ProgressDialog {

    public MibevelProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }

    public void setText(String message) {
        setMessage(message);
    }

    public void show(String message) {
        setMessage(message);
        show();
    }
}
