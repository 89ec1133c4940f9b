/*
 * A button that draws its own background, text color and compound-drawable tint from three
 * settings: a color id, a fill (solid or outlined) and a corner format. The constructor reads them
 * from XML, or from the legacy single type integer. It may then replace the format with the
 * store's UI format, and it ends with update(). Every public setter also ends with update(), which
 * resolves the text color first and then rebuilds the background. On Lollipop and later the
 * background is a tinted drawable resource, with a ripple when bordered. On older versions it is a
 * StateListDrawable built in code for the pressed and unpressed states.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.util.TypedValue

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.utils.UIFormat
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

@Suppress("NAME_SHADOWING", "MemberVisibilityCanBePrivate")
open class MibevelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.support.v7.appcompat.R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr) {
    /**
     * In layout preview (isInEditMode) the mocked theme is used without reaching StoreTheme.
     * Otherwise a null stored theme also falls back to the mocked theme.
     */
    protected val theme: MibevelTheme by WeakLazy {
        if(isInEditMode) { StoreTheme.getMockedTheme() }
        else {
            StoreTheme.getInstance(context).mibevelTheme ?: StoreTheme.getMockedTheme()
        }

    }

    /**
     * Read only while colorId is UIColor.CUSTOM. -1 is the unset default and is passed to
     * UIColor.getMibevelColor as is.
     */
    private var customColor: Int = -1
    /**
     * When false, updateDrawableColor returns early and leaves the compound drawables untouched.
     */
    private var tintDrawable = true
    private var format = Format.ROUND
    private var colorId = UIColor.BUY
    private var fill = Fill.FULL

    /**
     * Null when set from code, or -1 from XML when the attribute is absent. Whenever
     * UIColor.getFormattedColor yields null for it, update falls back to getTextColor().
     */
    private var textColorId: Int? = null
    private var textCustomColor: Int? = null

    init {
        if (attrs != null) {
            // Both default-style arguments are 0, so the defStyleAttr given to the constructor
            // plays no part in reading these attributes.
            val a = context.theme.obtainStyledAttributes(attrs,
                    R.styleable.MibevelButton, 0, 0)

            try {
                // A nonzero legacy type wins, and btn_color, btn_fill, btn_format and the text
                // color attributes are then ignored. For example, type 9 gives FLAT, PRIMARY and
                // BORDERED.
                val type = a.getInteger(R.styleable.MibevelButton_type, 0)
                if (type != 0) {
                    decodeOldType(type)
                } else {
                    colorId = a.getInteger(R.styleable.MibevelButton_btn_color, UIColor.BUY)
                    // The XML integer is used as an enum ordinal index, so 1 selects BORDERED. The
                    // value must be a valid ordinal of Fill, and the same holds for Format below.
                    fill = Fill.values()[a.getInteger(R.styleable.MibevelButton_btn_fill, Fill.FULL.ordinal)]
                    format = Format.values()[a.getInteger(R.styleable.MibevelButton_btn_format, Format.ROUND.ordinal)]
                    textColorId = a.getInteger(R.styleable.MibevelButton_btn_text_color, -1)
                    if (textColorId == UIColor.CUSTOM)
                        textCustomColor = a.getColor(R.styleable.MibevelButton_btn_text_customColor, -1)
                }

                // A custom color overrides the color chosen by either branch above whenever the
                // attribute is present.
                if (a.hasValue(R.styleable.MibevelButton_btn_customColor)) {
                    colorId = UIColor.CUSTOM
                    customColor = a.getColor(R.styleable.MibevelButton_btn_customColor, -1)
                }

                tintDrawable = a.getBoolean(R.styleable.MibevelButton_tint_drawable, true)
            } finally {
                // Recycled in finally so the TypedArray is released even if decoding throws.
                a.recycle()
            }
        }

        // Only a ROUND format is overridden: ROUNDED keeps it ROUND and SQUARED turns it into
        // FLAT. Explicit FLAT or CORNER is kept. Later calls to setFormat bypass this step.
        if (format != Format.FLAT && format != Format.CORNER && !isInEditMode) {
            when (StoreTheme.getInstance(context).uiFormat) {
                UIFormat.ROUNDED -> {
                    format = Format.ROUND
                }
                UIFormat.SQUARED -> {
                    format = Format.FLAT
                }
            }
        }

        // Runs last so the first drawing reflects every field decoded above.
        update()
    }

    @Deprecated("Use setFormat(), setFill() and/or setColor() instead")
    fun setType(type: Int) {
        decodeOldType(type)
        update()

    }

    fun setCustomColor(customColor: Int) {
        setColor(UIColor.CUSTOM, customColor)
    }

    @JvmOverloads
    fun setColor(colorId: Int, customColor: Int? = null) {
        if (colorId == UIColor.CUSTOM && customColor == null)
            return
        if (colorId == UIColor.CUSTOM) {
            this.customColor = customColor ?: throw NullPointerException()
        }
        this.colorId = colorId
        update()
    }

    fun setFormat(format: Format) {
        this.format = format
        update()
    }

    fun setFill(fill: Fill) {
        this.fill = fill
        update()
    }

    /**
     * Values come in groups of four per format: 2 to 5 are ROUND, 6 to 9 FLAT and 10 to 13 CORNER.
     * Within each group they are BUY, PRIMARY, SECONDARY, then BORDERED with the PRIMARY color. An
     * unknown value changes only fill, and the text color fields are never touched.
     */
    private fun decodeOldType(type: Int) {
        fill = Fill.FULL
        when (type) {
            Type.ROUND_BUY -> {
                format = Format.ROUND
                colorId = UIColor.BUY
            }
            Type.ROUND_PRIMARY -> {
                format = Format.ROUND
                colorId = UIColor.PRIMARY
            }
            Type.ROUND_SECONDARY -> {
                format = Format.ROUND
                colorId = UIColor.SECONDARY
            }
            Type.ROUND_BORDERED -> {
                format = Format.ROUND
                colorId = UIColor.PRIMARY
                fill = Fill.BORDERED
            }


            Type.FLAT_BUY -> {
                format = Format.FLAT
                colorId = UIColor.BUY
            }
            Type.FLAT_PRIMARY -> {
                format = Format.FLAT
                colorId = UIColor.PRIMARY
            }
            Type.FLAT_SECONDARY -> {
                format = Format.FLAT
                colorId = UIColor.SECONDARY
            }
            Type.FLAT_BORDERED -> {
                format = Format.FLAT
                colorId = UIColor.PRIMARY
                fill = Fill.BORDERED
            }


            Type.CORNER_BUY -> {
                format = Format.CORNER
                colorId = UIColor.BUY
            }
            Type.CORNER_PRIMARY -> {
                format = Format.CORNER
                colorId = UIColor.PRIMARY
            }
            Type.CORNER_SECONDARY -> {
                format = Format.CORNER
                colorId = UIColor.SECONDARY
            }
            Type.CORNER_BORDERED -> {
                format = Format.CORNER
                colorId = UIColor.PRIMARY
                fill = Fill.BORDERED
            }
        }
    }

    /**
     * mutate() keeps the color filter from reaching other users of the same drawable's shared
     * state. Empty slots stay null.
     */
    private fun tintDrawableIfNotNull(drawable: Drawable?, @ColorInt color: Int) = drawable?.mutate()?.apply {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    private fun updateDrawableColor(@ColorInt color: Int) {
        val drawables = compoundDrawables
        // The size check precedes the four-way destructuring, which reads indexes 0 to 3. The
        // slots go back to setCompoundDrawables in the order compoundDrawables returned them.
        if (drawables.size < 4 || !tintDrawable)
            return

        val (drawableStart, drawableTop,
                drawableEnd, drawableBottom) = drawables
        setCompoundDrawables(tintDrawableIfNotNull(drawableStart, color),
                tintDrawableIfNotNull(drawableTop, color),
                tintDrawableIfNotNull(drawableEnd, color),
                tintDrawableIfNotNull(drawableBottom, color))
    }

    /**
     * The text color is resolved first because getTextColor reads backgroundColor for bordered
     * buttons. Compound drawables are then tinted with that same color so icons match the text.
     */
    protected open fun update() {
        val textColor = UIColor.getFormattedColor(theme, textColorId, textCustomColor) ?: getTextColor()
        setTextColor(textColor)

        updateDrawableColor(textColor)
        if (fill == Fill.FULL) {
            tintBackgroundFull(backgroundColor)
        } else {
            tintBackgroundBordered(backgroundColor)
        }
    }

    /**
     * Recomputed on each access, so it always follows the current colorId and customColor. It
     * falls back to the theme's primary button color when UIColor yields null.
     */
    protected val backgroundColor: MibevelColor
        get() {
            return UIColor.getMibevelColor(theme, colorId, customColor) ?: theme.buttonPrimaryColor
        }

    // Default text color when none is configured: the border color for bordered buttons, white otherwise
    private fun getTextColor(): Int {
        return when (fill) {
            Fill.BORDERED -> backgroundColor.formattedColor
            else -> ContextCompat.getColor(context, R.color.whiteColor)
        }
    }

    /**
     * The result is mutated so the color filter set by tintBackgroundFull does not recolor other
     * buttons loaded from the same resource.
     */
    private fun getBackgroundFull(format: Format): Drawable {
        return when (format) {
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.flat_button_rounded_corners)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
        }
    }

    private fun getBackgroundBorder(format: Format): Drawable {
        return when (format) {
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.border_flat_button)!!.mutate()
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.border_radius_button)!!.mutate()
        }
    }

    /**
     * The ripple mask bounds where the RippleDrawable draws its ripple, matching the shape of the
     * bordered background.
     */
    private fun getBackgroundBorderMask(format: Format): Drawable {
        return when (format) {
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners_background)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_background)!!.mutate()
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.border_radius_button_background)!!.mutate()
        }
    }

    /**
     * Converts dp to pixels with the display density, so at density 2.0, dip(23f) returns 46f.
     */
    private fun dip(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    /**
     * The fill and the 2dp stroke share one color, so the bordered variant reuses this shape and
     * replaces only the fill. ROUND uses a 23dp radius, CORNER 4dp, and FLAT keeps square corners.
     */
    private fun createBackgroundFullForApi19(format: Format, color: MibevelColor) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color.formattedColor)
        setStroke(dip(2f).toInt(), color.formattedColor)
        if (format == Format.ROUND)
            cornerRadius = dip(23f)
        else if (format == Format.CORNER)
            cornerRadius = dip(4f)
    }

    @Suppress("DEPRECATION")
    private fun tintBackgroundFull(color: MibevelColor) {
        val backgroundFull = getBackgroundFull(format)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SRC_IN replaces the resource's colors with the button color while keeping its alpha,
            // so the resource supplies only shape and transparency.
            backgroundFull.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            setBackground(backgroundFull)
        } else {
            val overlay = StateListDrawable()
            // The unpressed state is added first with -state_pressed. The pressed state draws the
            // same shape with alpha 0.7 set on color.clone() rather than on color itself.
            overlay.addState(intArrayOf(-android.R.attr.state_pressed), createBackgroundFullForApi19(format, color))
            overlay.addState(intArrayOf(android.R.attr.state_pressed), createBackgroundFullForApi19(format, color.clone().apply { a = 0.7f }))
            setBackground(overlay)
        }
    }

    private fun tintBackgroundBordered(color: MibevelColor) {
        val backgroundFull = getBackgroundBorder(format)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundFull.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            // A single enabled-state entry, set to the button color at half alpha.
            val rippleColor = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(color.clone().apply { a = 0.5f }.formattedColor))

            val rippleMask = getBackgroundBorderMask(format)
            val rippleDrawable = RippleDrawable(rippleColor, backgroundFull, rippleMask)
            background = rippleDrawable
        }
        else {
            val overlay = StateListDrawable()
            val fullBackgroundCopy = createBackgroundFullForApi19(format, color)
            val fullBackgroundCopy2 = createBackgroundFullForApi19(format, color)
            // The unpressed copy has a transparent fill, leaving only the colored stroke as the
            // outline. The pressed copy fills the shape with the color at alpha 0.1.
            fullBackgroundCopy.setColor(Color.TRANSPARENT)
            fullBackgroundCopy2.setColor(color.clone().apply { a = 0.1f }.formattedColor)

            overlay.addState(intArrayOf(-android.R.attr.state_pressed), fullBackgroundCopy)
            overlay.addState(intArrayOf(android.R.attr.state_pressed), fullBackgroundCopy2)
            background = overlay
        }
    }

    /**
     * Legacy type values start at 2. The constructor treats an XML type of 0 as meaning no legacy
     * type was given.
     */
    object Type {
        const val ROUND_BUY = 2
        const val ROUND_PRIMARY = 3
        const val ROUND_SECONDARY = 4
        const val ROUND_BORDERED = 5

        const val FLAT_BUY = 6
        const val FLAT_PRIMARY = 7
        const val FLAT_SECONDARY = 8
        const val FLAT_BORDERED = 9

        const val CORNER_BUY = 10
        const val CORNER_PRIMARY = 11
        const val CORNER_SECONDARY = 12
        const val CORNER_BORDERED = 13
    }

    /**
     * The value parameter is not stored, because it is not a val. XML therefore selects entries by
     * ordinal, and reordering them changes which integer picks which format.
     */
    enum class Format(value: Int) {
        ROUND(0),
        FLAT(1),
        CORNER(2)
    }

    @Suppress("unused")
    enum class Fill(value: Int) {
        FULL(0),
        BORDERED(1)
    }
}
