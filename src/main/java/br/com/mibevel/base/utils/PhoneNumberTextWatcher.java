package br.com.mibevel.base.utils;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;

/**
 * Formats a phone number as it is typed, in the format of the given region (e.g. "BR").
 */
public class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

    public PhoneNumberTextWatcher(Context context, String region) {
        super(region);
    }
}
