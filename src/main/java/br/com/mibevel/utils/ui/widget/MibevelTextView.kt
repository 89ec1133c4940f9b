/*
 * A text view that colours its text, and optionally its compound drawables, from a theme colour
 * resolved by UIColor.getFormattedColor, falling back to R.color.text_default when that returns
 * null. The XML constructors read styled attributes once in init, where a label type picks a
 * preset colour or else the stored colour id is applied. colorId and customColor are shared state:
 * setColor stores them first and then re-sets the current drawables so the setCompoundDrawables
 * override tints them with the new colour. The theme comes from StoreTheme, or from a mocked theme
 * when isInEditMode.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.setStyle

class MibevelTextView : AppCompatTextView {
    internal var type = -1
    private var colorId = -1
    private var customColor: Int? = null
    private var tintDrawable = false

    private val theme: MibevelTheme by WeakLazy {
        if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance(context).mibevelTheme
        }
    }

    /**
     * This constructor skips init, so type stays -1, tintDrawable stays false and the text is
     * plain black.
     */
    constructor(context: Context) : super(context) {
        setTextColor(Color.BLACK)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.MibevelTextView, 0, 0)
        var isBold = false
        var customFont = false

        try {
            type = a.getInteger(R.styleable.MibevelTextView_label_type, -1)
            isBold = a.getBoolean(R.styleable.MibevelTextView_bold, false)
            customFont = a.getBoolean(R.styleable.MibevelTextView_custom_font, false)
            tintDrawable = a.getBoolean(R.styleable.MibevelTextView_txt_tint_drawable, false)

            colorId = a.getInteger(R.styleable.MibevelTextView_tv_color, -1)

            // The custom colour is read only when tv_color is CUSTOM; otherwise customColor stays
            // null.
            if (colorId == UIColor.CUSTOM) {
                customColor = a.getInteger(R.styleable.MibevelTextView_tv_custom_color, -1)
            }
        } finally {
            a.recycle()
        }

        // The bold attribute only takes effect when custom_font is also true.
        if (customFont) {
            setBold(isBold)
        }

        // Types 0, 2 and 6 overwrite any tv_color attribute with a fixed colour; type 3, -1 and
        // other values fall to else, which keeps tv_color.
        when (type) {
            0 -> {
                setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.gray))
            }
            1 -> setColor(UIColor.PRICE)
            2 -> setColor(UIColor.CUSTOM, Color.BLACK)
            4 -> setColor(UIColor.PRICE)
            5 -> setColor(UIColor.PRIMARY)
            6 -> setColor(UIColor.CUSTOM, Color.BLACK)
            7 -> setColor(UIColor.PRIMARY)
            else -> checkAndTintTextAndDrawables()
        }
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        if (!tintDrawable) {
            super.setCompoundDrawables(left, top, right, bottom)
            return
        }

        // This uses the same resolution and fallback as setColor, so the drawables match the text
        // colour.
        val color = UIColor.getFormattedColor(theme, colorId, customColor)
            ?: ContextCompat.getColor(context, R.color.text_default)
        super.setCompoundDrawables(
            tintDrawableIfNotNull(left, color),
            tintDrawableIfNotNull(top, color),
            tintDrawableIfNotNull(right, color),
            tintDrawableIfNotNull(bottom, color)
        )
    }

    fun setBold(isBold: Boolean) {
        setStyle(isBold)
    }

    /**
     * JvmOverloads also gives Java callers a one-argument setColor(uiColor), which clears
     * customColor to null.
     */
    @JvmOverloads
    fun setColor(uiColor: Int, @ColorInt customColor: Int? = null) {
        this.colorId = uiColor
        this.customColor = customColor
        setTextColor(UIColor.getFormattedColor(theme, this.colorId, this.customColor)
            ?: ContextCompat.getColor(context, R.color.text_default))
        // The drawables must be re-set after colorId changes, because tinting happens only inside
        // setCompoundDrawables.
        updateDrawableColor()
    }

    /**
     * Unlike setColor, a null colour leaves the current text colour and drawables untouched.
     */
    private fun checkAndTintTextAndDrawables() {
        UIColor.getFormattedColor(theme, colorId, customColor)?.let {
            setTextColor(it)
            updateDrawableColor()
        }
    }

    private fun tintDrawableIfNotNull(drawable: Drawable?, @ColorInt color: Int): Drawable? {
        if (drawable == null) {
            return null
        }
        // mutate keeps the colour filter from reaching other drawables that share this one's
        // constant state.
        val wrappedDrawable = drawable.mutate()
        // SRC_IN replaces the drawable's colour and keeps its alpha, so icon shapes stay intact.
        wrappedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return wrappedDrawable
    }

    private fun updateDrawableColor() {
        val compoundDrawables = compoundDrawables
        // Without tintDrawable, re-setting would change nothing, so the call is skipped.
        if (compoundDrawables.size >= 4 && tintDrawable) {
            val left = compoundDrawables[0]
            val top = compoundDrawables[1]
            val right = compoundDrawables[2]
            val bottom = compoundDrawables[3]
            setCompoundDrawables(left, top, right, bottom)

        }
    }

    /**
     * This resolves the colour with the same text_default fallback as setColor.
     */
    @ColorInt
    private fun getColor() = UIColor.getFormattedColor(theme, colorId, customColor)
        ?: ContextCompat.getColor(context, R.color.text_default)
}
