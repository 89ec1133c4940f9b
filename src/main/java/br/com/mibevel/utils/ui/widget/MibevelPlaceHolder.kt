package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import br.com.mibevel.utils.ui.R

/**
 * Empty or error state of a screen: an image (or a custom view in its place), a title, a subtitle
 * and a button, centred. Views are built in code. In XML the initial content comes from the
 * framework attributes android:src (image), android:title, android:subtitle and android:text
 * (button text, "Tentar novamente" by default). Empty texts and a null image are hidden.
 */
class MibevelPlaceHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageContainer = FrameLayout(context)
    private val image = ImageView(context)
    private var customImage: View? = null
    private val title = MibevelTextView(context)
    private val subtitle = MibevelTextView(context)

    val button = MibevelButton(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        val density = resources.displayMetrics.density
        val padding = (32 * density).toInt()
        setPadding(padding, padding, padding, padding)

        image.visibility = View.GONE
        imageContainer.addView(image, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(imageContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        title.setBold(true)
        title.setTextColor(ContextCompat.getColor(context, R.color.text_default))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.gravity = Gravity.CENTER
        title.visibility = View.GONE
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (24 * density).toInt()
        })

        subtitle.setTextColor(ContextCompat.getColor(context, R.color.dark_gray))
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        subtitle.gravity = Gravity.CENTER
        subtitle.visibility = View.GONE
        addView(subtitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (8 * density).toInt()
        })

        button.setText(R.string.try_again)
        val buttonPadding = (24 * density).toInt()
        button.setPadding(buttonPadding, button.paddingTop, buttonPadding, button.paddingBottom)
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (24 * density).toInt()
        })

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, ATTRS)
            try {
                a.getDrawable(ATTRS.indexOf(android.R.attr.src))?.let { setImageDrawable(it) }
                showText(title, a.getString(ATTRS.indexOf(android.R.attr.title)))
                showText(subtitle, a.getString(ATTRS.indexOf(android.R.attr.subtitle)))
                a.getString(ATTRS.indexOf(android.R.attr.text))?.let { setButtonText(it) }
            } finally {
                a.recycle()
            }
        }
    }

    fun setButtonOnClickListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener)
    }

    fun setButtonText(@StringRes text: Int) {
        setButtonText(context.getString(text))
    }

    /**
     * A null text hides the button.
     */
    fun setButtonText(text: String?) {
        button.text = text
        button.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    fun setTitle(@StringRes text: Int) {
        showText(title, context.getString(text))
    }

    fun setSubtitle(@StringRes text: Int) {
        showText(subtitle, context.getString(text))
    }

    fun setSubtitle(text: String?) {
        showText(subtitle, text)
    }

    /**
     * Shows the drawable in the image place, replacing a custom view set before; null hides it.
     */
    fun setImageDrawable(drawable: Drawable?) {
        customImage?.let { imageContainer.removeView(it) }
        customImage = null
        image.setImageDrawable(drawable)
        image.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    /**
     * Puts the given view in the image place, instead of the image.
     */
    fun setImageView(view: View) {
        customImage?.let { imageContainer.removeView(it) }
        customImage = view
        image.visibility = View.GONE
        imageContainer.addView(view)
    }

    private fun showText(view: MibevelTextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Framework attributes read from XML; obtainStyledAttributes needs them in ascending order.
         */
        private val ATTRS = intArrayOf(android.R.attr.src, android.R.attr.text,
                android.R.attr.title, android.R.attr.subtitle).sortedArray()
    }
}
