package br.com.mibevel.base.utils;

import android.text.TextUtils;

public class CompareUtil {

    private CompareUtil() {
    }

    /**
     * Null-safe: two nulls are equal, a null and a text are not.
     */
    public static boolean equalsString(String first, String second) {
        return TextUtils.equals(first, second);
    }
}
