/*
 * Maps integer colour ids to MibevelColor values, either taken from a theme or built directly, and
 * can also return the formatted result of the chosen colour.
 */
package br.com.mibevel.utils.ui

import android.graphics.Color
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme

object UIColor {
    /**
     * These ids are the keys of the when in getMibevelColor. An id with no branch there yields
     * null.
     */
    const val MIBEVEL = 0
    const val PRIMARY = 1
    const val SECONDARY = 2
    const val BUY = 3
    const val CUSTOM = 4
    const val TRANSPARENT = 5
    const val PRICE = 6


    /**
     * JvmOverloads lets Java callers omit customColor, which then defaults to 0.
     */
    @JvmOverloads
    fun getFormattedColor(theme: MibevelTheme, colorId: Int?, customColor: Int? = 0): Int? {
        return getMibevelColor(theme, colorId, customColor)?.getFormattedColor()
    }


    @JvmOverloads
    fun getMibevelColor(theme: MibevelTheme, colorId: Int?, customColor: Int? = 0): MibevelColor? {
        // A null or unknown colorId reaches the else branch and returns null, and
        // getFormattedColor passes that null through.
        return when (colorId) {
            BUY -> theme.buyButtonColor
            PRIMARY -> theme.buttonPrimaryColor
            SECONDARY -> theme.buttonSecondaryColor
            CUSTOM -> {
                // A null customColor gives null. Otherwise the packed ARGB int is split into
                // channels and alpha is scaled to 0..1. For example, 0x80FF0000 gives r=255, g=0,
                // b=0 and a=128/255≈0.502, while the default 0 gives fully transparent black.
                customColor?.let {
                    MibevelColor().apply {
                        r = Color.red(it)
                        g = Color.green(it)
                        b = Color.blue(it)
                        a = Color.alpha(it) / 255f
                    }
                }
            }
            MIBEVEL -> theme.mibevelColor
            // Only alpha is set. The colour channels keep MibevelColor's defaults.
            TRANSPARENT -> MibevelColor().apply {
                this.a = 0f
            }
            PRICE -> theme.priceLabelColor
            else -> null
        }
    }
}
