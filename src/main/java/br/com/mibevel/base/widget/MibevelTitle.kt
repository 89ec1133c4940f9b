/*
 * A text view that sets bold, 18sp text in init and, on every text change, sets its visibility
 * from the text.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * The title over a home element: bold, 18sp, hidden while it has no text.
 */
class MibevelTitle @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Keeps the current typeface family and adds the bold style.
        setTypeface(typeface, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // TextView routes its other setText overloads through this one, so any null or "" text
        // makes the view GONE, and any other text makes it VISIBLE.
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
