/*
 * A stepper-style buy button. With a quantity of zero it shows a text label on a themed
 * background, and with any other quantity it shows minus and plus side buttons around the number.
 * Clicks change quantity at once and redraw through processViewByQuantity. The onQuantityChanged
 * listener is called only after changeDelayMillis pass with no further click, and only if the
 * quantity differs from where that run of clicks began. setIndeterminate swaps the content for a
 * spinner, and setQuantity brings it back. lastState makes onModeChanged fire only when the mode
 * switches between label and quantity.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.visible

class MutableQuantityButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        def: Int = 0
) : FrameLayout(context, attrs, def) {

    /**
     * These lazy lookups resolve on first use, which comes after View.inflate in init, so the
     * child views exist by then.
     */
    private val leftButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mutable_quantity_button_left) }
    private val rightButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mutable_quantity_button_right) }
    private val middleText: TextView by lazy { findViewById<TextView>(R.id.mutable_quantity_button_middle) }
    private val loadingBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.mutable_quantity_button_loading) }

    /**
     * Label shown in label mode; a null passed to setText is stored as an empty string.
     */
    private var text: CharSequence = ""

    /**
     * delayedUpdate is true from a click until delayedQuantityUpdater runs. Meanwhile
     * delayedStartQuantity holds the quantity from before the first click of that run.
     */
    private var delayedUpdate: Boolean = false
    private var delayedStartQuantity: Int = 0
    /**
     * The mode last applied by setQuantityMode, compared against the new mode to decide whether
     * onModeChanged fires.
     */
    private var lastState = State.NORMAL

    var changeDelayMillis: Long = 1000
    var onModeChanged: OnModeChanged? = null
    var onQuantityChanged: OnQuantityChanged? = null
    private var round: Boolean = false
    private var quantity: Int = 0

    /**
     * Sets the value without calling onQuantityChanged, and also ends any loading state.
     */
    fun setQuantity(quantity: Int) {
        this.quantity = quantity
        // Only hides the spinner and shows the text; processViewByQuantity then restores or hides
        // the side buttons to match the quantity.
        setIndeterminate(false)
        processViewByQuantity()
    }

    fun getQuantity(): Int = quantity

    fun setText(text: CharSequence?) {
        this.text = text ?: ""
        processViewByQuantity()
    }

    // Notifies the listener once the quantity has stopped changing for changeDelayMillis
    private val delayedQuantityUpdater: Runnable = Runnable {
        delayedUpdate = false
        // Example: quantity 2, then plus and minus within the window: the start is 2 and the value
        // is 2, so no callback. Plus twice gives a single callback with 4.
        if (delayedStartQuantity != quantity) {
            delayedStartQuantity = quantity
            onQuantityChanged?.onQuantityChanged(quantity)
        }
    }

    @JvmOverloads
    fun setIndeterminate(enabled: Boolean = true) {
        if (enabled) {
            loadingBar.visible()
            middleText.gone()
            leftButton.gone()
            rightButton.gone()
            // The side buttons are hidden, so the spinner sits on the full themed container
            // background.
            background = getFormattedBackground()
        } else {
            loadingBar.gone()
            middleText.visible()
        }
    }


    init {

        // Inflation has to come before any lazy child property is read.
        View.inflate(context, R.layout.widget_mutable_quantity_button, this)
        attrs?.also {

            // The round attribute picks the rounded drawables in getFormattedBackground and
            // formatSidesBackground.
            val array = context.theme.obtainStyledAttributes(it, R.styleable.MutableQuantityButton, def, 0)

            try {
                val text = array.getText(R.styleable.MutableQuantityButton_android_text)
                round = array.getBoolean(R.styleable.MutableQuantityButton_mqb_round, false)

                this.text = text ?: ""
            } finally {
                array.recycle()
            }
        }

        // The view starts in label mode, which uses the container background.
        background = getFormattedBackground()


        // Side colors are set here from isEnabled at construction; setIsEnabled refreshes them.
        formatSidesBackground()

        // The start quantity is recorded only on the first click of a run, so the deferred check
        // compares against the value from before the run.
        rightButton.setOnClickListener {
            if (!delayedUpdate) {
                delayedStartQuantity = quantity
            }
            quantity++
            delayedQuantityUpdate()
            processViewByQuantity()
        }

        leftButton.setOnClickListener {
            if (!delayedUpdate) {
                delayedStartQuantity = quantity

            }
            // The left button shows only while quantity is nonzero. Going from 1 to 0 switches
            // back to label mode.
            quantity--
            delayedQuantityUpdate()
            processViewByQuantity()
        }


        // A click on the whole view acts only in label mode (quantity zero or less) and never
        // while loading; it sets quantity to 1 and enters quantity mode.
        setOnClickListener {
            if (loadingBar.isVisible) return@setOnClickListener
            if (quantity <= 0) {
                if (!delayedUpdate) {
                    delayedStartQuantity = quantity
                }
                quantity = 1
                delayedQuantityUpdate()
                processViewByQuantity()
            }
        }

    }

    /**
     * Removing the pending runnable before posting means only the last click in a window triggers
     * it. Without a handler (view not attached), nothing is posted.
     */
    private fun delayedQuantityUpdate() {
        delayedUpdate = true
        handler?.removeCallbacks(delayedQuantityUpdater)
        handler?.postDelayed(delayedQuantityUpdater, changeDelayMillis)
    }

    private fun setQuantityMode(visible: Boolean) {

        val state = if (visible) State.QUANTITY else State.NORMAL

        if (lastState != state) {
            onModeChanged?.onModeChanged(visible)
        }

        lastState = state

        if (visible) {
            leftButton.visible()
            rightButton.visible()
            // In quantity mode the middle gets a solid theme colour and the container background
            // is cleared, so the side drawables give the outer shape.
            middleText.setBackgroundColor(mibevelTheme.buyButtonColor.formattedColor)
            background = null
        } else {
            leftButton.gone()
            rightButton.gone()
            middleText.background = null
            background = getFormattedBackground()

        }
    }

    fun setIsEnabled(enabled: Boolean) {
        isEnabled = enabled
        formatSidesBackground()
        // Matches setQuantityMode and setIndeterminate: the container background stays cleared
        // only in quantity mode while the spinner is hidden.
        background = if (lastState == State.QUANTITY && !loadingBar.isVisible) null else getFormattedBackground()
    }


    private fun processViewByQuantity() {
        // Only exactly zero means label mode; a negative quantity from setQuantity is shown as a
        // number.
        if (quantity == 0) {
            setQuantityMode(false)
            middleText.text = text
        } else {
            setQuantityMode(true)
            middleText.text = quantity.toString()
        }

    }

    /**
     * mutate() keeps each colour filter on its own drawable instead of changing the shared
     * resource.
     */
    private fun formatSidesBackground() {
        val left =
                if (round) {
                    ContextCompat.getDrawable(context, R.drawable.mutable_quantity_background_round_left)!!.mutate()
                } else {
                    ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
                }

        val right =
                if (round) {
                    ContextCompat.getDrawable(context, R.drawable.mutable_quantity_background_round_right)!!.mutate()
                } else {
                    ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
                }

        if (isEnabled) {
            left.setColorFilter(mibevelTheme.buyButtonColor.formattedColor, PorterDuff.Mode.SRC_IN)
            right.setColorFilter(mibevelTheme.buyButtonColor.formattedColor, PorterDuff.Mode.SRC_IN)
        } else {
            // Disabled sides use light_gray, while the disabled container background uses gray.
            left.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN)
            right.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN)
        }

        leftButton.background = left
        rightButton.background = right
    }


    /**
     * Read again on every access. The layout editor preview uses a mocked theme instead of the
     * store instance.
     */
    private val mibevelTheme: MibevelTheme
        get() = when {
            isInEditMode -> StoreTheme.getMockedTheme()
            else -> StoreTheme.getInstance(context).mibevelTheme
        }

    /**
     * Builds a fresh, tinted drawable on each call; the enabled state picks the theme colour or
     * gray.
     */
    private fun getFormattedBackground(): Drawable {
        val drawable =
                if (round) {
                    ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
                } else {
                    ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
                }

        if (isEnabled) {
            drawable.setColorFilter(mibevelTheme.buyButtonColor.formattedColor, PorterDuff.Mode.SRC_IN)
        } else {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN)
        }
        return drawable
    }

    enum class State {
        QUANTITY, NORMAL

    }

    interface OnModeChanged {
        fun onModeChanged(quantityMode: Boolean)
    }

    interface OnQuantityChanged {
        fun onQuantityChanged(quantity: Int)
    }
}
