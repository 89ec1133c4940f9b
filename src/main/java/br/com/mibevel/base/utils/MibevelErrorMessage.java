package br.com.mibevel.base.utils;

import android.content.Context;
import android.text.TextUtils;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.MibevelError;

/**
 * The text to show for an error: its own message when it has one, otherwise a text by code.
 */
public class MibevelErrorMessage {

    private MibevelErrorMessage() {
    }

    public static String getMessage(Context context, MibevelError error) {
        if (!TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }

        switch (error.getCode()) {
            case -2:
                return context.getString(R.string.error_message_no_connection);
            case -3:
                return context.getString(R.string.message_generic_error_try_again);
            default:
                return context.getString(R.string.error_message_unexpected);
        }
    }
}
