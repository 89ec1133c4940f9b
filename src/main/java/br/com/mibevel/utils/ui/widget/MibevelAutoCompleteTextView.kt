/*
 * Shows a field's error text in a tooltip popup beside a right-hand compound icon, instead of the
 * platform error bubble. setError stores the message and icon, and showError builds and places the
 * popup while the view is focused. Losing focus or detaching hides it, and attaching replays a
 * show that was put off because there was no window token yet. Each setFrame measures the text
 * again through chooseSize and moves the popup, and ErrorPopup swaps its background when it flips
 * above or below the field.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import br.com.mibevel.utils.ui.R

/**
 * AutoCompleteTextView that shows its error message in a custom tooltip popup
 * next to the error icon.
 */

open class MibevelAutoCompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.autoCompleteTextViewStyle) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    private var mError: CharSequence? = null
    private var mPopup: ErrorPopup? = null
    /**
     * Set once storing the error throws; after that the platform error display is used and the
     * popup logic in attach, detach and setFrame is skipped.
     */
    private var hasFallen = false

    private var mErrorWasChanged: Boolean = false
    private var mShowErrorAfterAttach: Boolean = false

    private var iconWidth: Int = 0
    private var iconHeight: Int = 0

    /**
     * Places the popup's right edge near the icon's horizontal center: view width minus popup
     * width, right padding and half the icon width, then shifted right by 25dp and left by 12dp.
     */
    private val errorX: Int
        get() {
            val density = resources.displayMetrics.density
            val compoundPaddingRight = paddingRight

            return (width - mPopup!!.width - compoundPaddingRight - iconWidth / 2 + (density * 25 + 0.5f).toInt()
                    - (density * 12).toInt())
        }

    /**
     * showAsDropDown measures from the anchor's bottom, so subtracting the view height moves the
     * popup's top up to just under the vertically centered icon, with -2px and +4dp fine offsets.
     */
    private val errorY: Int
        get() {
            val compoundPaddingTop = compoundPaddingTop
            val iconHeight = iconHeight
            val contHeight = bottom - top - compoundPaddingBottom - compoundPaddingTop
            val compoundPaddingLeft = compoundPaddingTop
            val vspace = (contHeight - iconHeight) / 2
            val density = resources.displayMetrics.density

            return compoundPaddingLeft + vspace + iconHeight - height - 2 + (density * 4).toInt()
        }

    /**
     * A non-null error always gets the error icon, whose size is kept in iconWidth and iconHeight
     * for the popup offsets.
     */
    override fun setError(error: CharSequence?) {
        if (error == null) {
            setError(null, null)
        } else {
            val dr = ContextCompat.getDrawable(context, R.drawable.icon_erro_campo_texto)
            iconWidth = dr!!.intrinsicWidth
            iconHeight = dr.intrinsicHeight
            dr.setBounds(0, 0, iconWidth, iconHeight)

            setError(error, dr)
        }
    }

    /**
     * Passing false removes the right icon, and either way any shown error is cleared.
     */
    fun setSuccess(visible: Boolean) {
        var dr: Drawable? = null

        if (visible) {
            dr = ContextCompat.getDrawable(context, R.drawable.icon_campo_valido)!!
            iconWidth = dr.intrinsicWidth
            iconHeight = dr.intrinsicHeight
            dr.setBounds(0, 0, iconWidth, iconHeight)
        }

        setError(null, dr)
    }

    private fun setTheError(error: CharSequence?) {
        mError = TextUtils.stringOrSpannedString(error)
    }

    private fun setTheErrorWasChanged(errorWasChanged: Boolean) {
        mErrorWasChanged = errorWasChanged
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // Any edit clears a non-empty error, which removes the icon and dismisses the popup
        // through setError(null, null).
        if (mError != null && mError!!.isNotEmpty()) {
            error = null
        }
    }

    override fun setError(error: CharSequence?, icon: Drawable?) {
        try {
            setTheError(error)
            setTheErrorWasChanged(true)
        } catch (e: Exception) {
            e.printStackTrace()
            hasFallen = true
            super.setError(error, icon)
            return
        }

        // The icon replaces every compound drawable, so left, top and bottom drawables are cleared
        // too.
        setCompoundDrawables(null, null, icon, null)

        // A null error drops the popup so the next error builds a new one; a non-null error shows
        // only when the field has focus.
        if (error == null) {
            if (mPopup != null) {
                if (mPopup!!.isShowing) {
                    mPopup!!.dismiss()
                }

                mPopup = null
            }
        } else if (isFocused) {
            showError()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!hasFallen) {
            // Shows an error whose display was put off in showError because the view had no window
            // token.
            if (mShowErrorAfterAttach) {
                showError()
                mShowErrorAfterAttach = false
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (!hasFallen) {
            if (mError != null) {
                hideError()
            }
        }
    }

    private fun hideError() {
        if (mPopup != null) {
            if (mPopup!!.isShowing) {
                mPopup!!.dismiss()
            }
        }

        mShowErrorAfterAttach = false
    }

    private fun showError() {
        // A popup cannot be shown without a window token, so the request is kept until
        // onAttachedToWindow.
        if (windowToken == null) {
            mShowErrorAfterAttach = true
            return
        }

        // The popup is built once per error; the 200x50dp start size is replaced at once by
        // chooseSize.
        if (mPopup == null) {
            val v = TextView(context)
            v.setTextColor(ContextCompat.getColor(context, R.color.error_text_tooltip))
            val density = resources.displayMetrics.density
            mPopup = ErrorPopup(v,
                    (200 * density + 0.5f).toInt(),
                    (50 * density + 0.5f).toInt())
            val padding = (8 * density).toInt()
            mPopup!!.mView.setPadding(padding, padding, padding, padding)
            mPopup!!.setFocusable(false)

            // Not focusable and INPUT_METHOD_NEEDED, so the field keeps focus and the keyboard
            // stays usable while the tooltip is shown.
            mPopup!!.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
        }

        val tv = mPopup!!.contentView as TextView
        chooseSize(mPopup!!, mError, tv)
        tv.text = mError

        mPopup!!.showAsDropDown(this, errorX, errorY)
        // The background is chosen after showing, because only then does isAboveAnchor tell
        // whether the popup was flipped above the field.
        mPopup!!.fixDirection(mPopup!!.isAboveAnchor)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        if (focused) {
            if (mError != null) {
                showError()
            }
        } else {
            if (mError != null) {
                hideError()
            }
        }
    }

    /**
     * Lays the text out at the view width minus the popup padding and sizes the popup to the
     * widest line. Example: 16px padding per side and a 400px view give a 368px layout; a widest
     * line of 150.3px gives a popup width of 32 + 151 = 183.
     */
    private fun chooseSize(pop: PopupWindow, text: CharSequence?, tv: TextView) {
        var wid = tv.paddingLeft + tv.paddingRight
        val ht = tv.paddingTop + tv.paddingBottom
        val defaultWidthInPix = width - wid
        // A view not yet laid out can make the width negative, so 200px is used instead.
        val defaultWidth = if (defaultWidthInPix < 0) 200 else defaultWidthInPix

        val l = StaticLayout(text, tv.paint, defaultWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true)

        var max = 0f
        run {
            var i = 0

            val count = l.lineCount
            while (i < count) {
                max = Math.max(max, l.getLineWidth(i))

                i++
            }
        }

        wid += Math.ceil(max.toDouble()).toInt()
        pop.width = wid
        pop.height = ht + l.height
    }

    /**
     * Moves and resizes a popup that is already open whenever the view's bounds change, so it
     * stays next to the icon.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val result = super.setFrame(l, t, r, b)

        if (!hasFallen) {
            if (mPopup != null) {
                val tv = mPopup!!.contentView as TextView
                chooseSize(mPopup!!, mError, tv)
                mPopup!!.update(this, errorX, errorY, mPopup!!.width, mPopup!!.height)
            }
        }

        return result
    }

    private inner class ErrorPopup(val mView: TextView, width: Int, height: Int)
        : PopupWindow(mView, width, height) {
        private var mAbove = false

        internal fun fixDirection(above: Boolean) {
            mAbove = above

            mView.setBackgroundResource(if (above) R.drawable.erro_tooltip_up else R.drawable.erro_tooltip)
        }

        /**
         * Every reposition can flip the popup across the anchor, and mAbove keeps the background
         * from being set again when nothing changed.
         */
        override fun update(x: Int, y: Int, w: Int, h: Int, force: Boolean) {
            super.update(x, y, w, h, force)

            val newAbove = isAboveAnchor
            if (newAbove != mAbove) {
                fixDirection(newAbove)
            }
        }
    }
}
