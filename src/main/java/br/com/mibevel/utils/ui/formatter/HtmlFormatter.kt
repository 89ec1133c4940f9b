/*
 * Turns an HTML string into styled Spanned text, choosing the Html.fromHtml overload by API level.
 */
package br.com.mibevel.utils.ui.formatter

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlFormatter {

    /**
     * Below Android N, format ignores the flag, so there this value has no effect.
     */
    val DEFAULT = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.FROM_HTML_MODE_LEGACY
    } else {
        0
    }

    @JvmOverloads
    fun format(text: String, flag: Int = DEFAULT): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, flag)
        } else {
            Html.fromHtml(text)
        }
    }
}
