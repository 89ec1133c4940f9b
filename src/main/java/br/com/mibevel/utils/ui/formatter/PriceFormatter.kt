package br.com.mibevel.utils.ui.formatter

import android.content.Context
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat

object PriceFormatter {

    /**
     * Formats a value as currency in the store locale (region setting, pt-BR by default), e.g.
     * 12.5 gives "R$ 12,50". For Brazil the currency symbol is followed by one plain space, as in
     * the other currency texts of the app.
     *
     * signed: when false (the default) the absolute value is formatted; when true a negative value
     * keeps its minus sign.
     */
    @JvmStatic
    @JvmOverloads
    fun format(context: Context, value: Float, signed: Boolean = false): String {
        return format(context, value.toDouble(), signed)
    }

    /**
     * The same for values kept as Double, such as an order's total.
     */
    @JvmStatic
    @JvmOverloads
    fun format(context: Context, value: Double, signed: Boolean = false): String {
        val locale = LocaleHelper.get(context)
        var text = NumberFormat.getCurrencyInstance(locale)
                .format(if (signed) value else Math.abs(value))

        if (locale.country.equals("BR", ignoreCase = true)) {
            text = text.replace(Regex("\\$[\\s\\u00A0]*"), "\\$ ")
        }

        return text
    }
}
