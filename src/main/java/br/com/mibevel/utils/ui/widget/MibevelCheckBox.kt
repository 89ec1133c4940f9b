package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class MibevelCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    object Shape {
        const val SQUARE = 0
        const val CIRCLE = 1
        const val SQUARE_BORDERED = 2
        const val CIRCLE_BORDERED = 3
        const val CUSTOM = 4
    }

    object Align {
        const val LEFT = 0
        const val RIGHT = 1
        const val NONE = 2
    }

    object Drawables {
        val SQUARE_FILLED = R.drawable.checkbox_square_filled
        val SQUARE_BORDER = R.drawable.checkbox_square_stroke
        val CIRCLE_FILLED = R.drawable.checkbox_circle_filled
        val CIRCLE_BORDER = R.drawable.checkbox_circle_stroke
        val DEFAULT_CHECK = R.drawable.ic_check
        val SMALL_CHECK = R.drawable.ic_check_for_round_checkbox
    }

    private var listener: CompoundButton.OnCheckedChangeListener? = null

    private var format: Int = 0
    private var color: Int = 0
    private var customColor: Int = 0

    private var backgroundChecked = Drawables.SQUARE_FILLED
    private var backgroundUnchecked = Drawables.SQUARE_BORDER
    private var checkIcon = Drawables.DEFAULT_CHECK
    private var bordered: Boolean = false
    private var align: Int = 0

    private var textColor: ColorStateList? = null
    private val checkbox: Array<CheckBox?> = arrayOfNulls(2)
    private val textView: TextView?

    init {

        val root = View.inflate(context, R.layout.widget_mibevel_check_box, this)

        textView = root.findViewById(R.id.widget_mibevel_check_box_text)
        checkbox[0] = root.findViewById(R.id.widget_mibevel_check_box_left)
        checkbox[1] = root.findViewById(R.id.widget_mibevel_check_box_right)

        if (attrs != null) {

            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.MibevelCheckBox,
                defStyleAttr,
                0
            )

            var alignValue = Align.LEFT
            var text: CharSequence? = null
            var textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            var textSize = 14

            try {
                // This goes through the setClickable override, so the inner boxes follow the
                // attribute too.
                isClickable = typedArray.getBoolean(
                    R.styleable.MibevelCheckBox_android_clickable,
                    true
                )

                format = typedArray.getInteger(R.styleable.MibevelCheckBox_ck_shape, Shape.SQUARE)
                color = typedArray.getInteger(R.styleable.MibevelCheckBox_ck_color, 0)
                customColor = typedArray.getColor(R.styleable.MibevelCheckBox_ck_custom_color, 0)
                alignValue = typedArray.getInteger(R.styleable.MibevelCheckBox_ck_align, Align.LEFT)

                text = typedArray.getText(R.styleable.MibevelCheckBox_android_text)
                textAlignment =
                    typedArray.getInt(R.styleable.MibevelCheckBox_android_textAlignment, View.TEXT_ALIGNMENT_TEXT_START)

                textColor = typedArray.getColorStateList(R.styleable.MibevelCheckBox_android_textColor)

                // The default is the text view's current size in pixels. 14 is used only when the
                // text view is missing.
                textSize =
                    typedArray.getDimensionPixelSize(
                        R.styleable.MibevelCheckBox_android_textSize,
                        textView?.textSize?.toInt() ?: 14)
                backgroundChecked = typedArray.getResourceId(
                    R.styleable.MibevelCheckBox_ck_custom_checked,
                    Drawables.SQUARE_FILLED
                )

                backgroundUnchecked = typedArray.getResourceId(
                    R.styleable.MibevelCheckBox_ck_custom_unchecked,
                    Drawables.SQUARE_BORDER
                )
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                typedArray.recycle()
            }

            setText(text)

            textView?.textAlignment = textAlignment

            // The size is in pixels already, because getDimensionPixelSize converted it.
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            updateTextColor()

            this.setCheckBoxAlign(alignValue)
        }

        registerListener(checkbox[0])
        registerListener(checkbox[1])

        // Both setters skip the refresh, and update() below rebuilds the drawables once.
        setColor(color, customColor, false)
        // The checked and unchecked resources read from the attributes survive only for
        // Shape.CUSTOM. Every other shape replaces them.
        setType(format, backgroundChecked, backgroundUnchecked, false)

        update()
        // This re-applies the current value through the setClickable override so both inner boxes
        // match it, also when no attributes were given.
        this.isClickable = isClickable
    }

    /**
     * Set a specific color for this CheckBox
     *
     * @param color The color can use the configured themes and standard primary and secondary or custom color.
     * @param customColor The custom color using android Color definition.
     */
    @JvmOverloads
    fun setColor(color: Int, @ColorInt customColor: Int = Color.TRANSPARENT) {
        setColor(color, customColor, true)
    }

    /**
     * Set a specific shape for this CheckBox
     *
     * @param shape The shape can use round or default rectangle.
     */
    @JvmOverloads
    fun setType(
        shape: Int,
        @DrawableRes checked: Int = Drawables.SQUARE_FILLED,
        @DrawableRes unchecked: Int = Drawables.SQUARE_BORDER
    ) {
        setType(shape, checked, unchecked, true)
    }

    /**
     * Set the CheckBox Align
     *
     * @param align The align can use left and right align.
     */
    fun setCheckBoxAlign(align: Int) {
        this.align = align
        // An unknown value is stored but leaves both boxes' visibility as it was.
        when (align) {
            Align.LEFT -> {
                checkbox[0]?.visible()
                checkbox[1]?.gone()
            }
            Align.RIGHT -> {
                checkbox[0]?.gone()
                checkbox[1]?.visible()
            }
            Align.NONE -> {
                checkbox[0]?.gone()
                checkbox[1]?.gone()
            }
        }
    }

    /**
     * Sets the OnCheckedChangeListener that will be triggered when checked box status
     * changes either programmatically or by user interaction.
     *
     * @param listener on checkbox change event
     */
    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
    }

    /**
     * Sets the text of the text view.
     *
     * @param textResId The text to use.
     */
    fun setText(@StringRes textResId: Int) {
        // This throws Resources.NotFoundException for an id that is not a string.
        setText(context.getString(textResId))
    }

    /**
     * Sets the text of the text view.
     *
     * @param text The text to use.
     */
    fun setText(text: CharSequence?) {
        textView?.text = text

        // Null or empty text hides the label so it takes no space.
        if (TextUtils.isEmpty(text)) {
            textView?.gone()
        } else {
            textView?.visible()
        }
    }

    /**
     * Returns the checked state of this checkbox.
     *
     * @return status if this checkbox is checked
     */
    override fun isChecked(): Boolean {
        // Only the visible side's box is read: the left box for LEFT, and the right box for RIGHT
        // and NONE.
        if (align == Align.LEFT && true == checkbox[0]?.isChecked) return true
        if (align == Align.LEFT) return false
        return true == checkbox[1]?.isChecked
    }

    /**
     * Changes the checked state of this button.
     */
    override fun toggle() {
        // This goes through setChecked, so the listener fires exactly once.
        isChecked = !isChecked
    }

    /**
     * Changes the checked state of this button.
     *
     * @param checked The checked state.
     */
    override fun setChecked(checked: Boolean) {
        // The listener is detached while both boxes change, so the per-box listeners find it null
        // and stay silent. It is then restored and called once with the box on the current side
        // (the right box for RIGHT and NONE).
        val listener = this.listener
        this.listener = null
        // Both boxes get the same value, so a later setCheckBoxAlign shows the right state
        // whichever side becomes visible.
        checkbox[0]?.isChecked = checked
        checkbox[1]?.isChecked = checked
        updateTextColor()
        this.listener = listener
        this.listener?.onCheckedChanged(if (align == Align.LEFT) checkbox[0] else checkbox[1], checked)
    }

    /**
     * Change the checkbox state to clickable or not.
     *
     * @param clickable status if the checkbox is clickable or not.
     */
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        checkbox.forEach { it?.isClickable = clickable }
    }

    /**
     * Handle Touch event on this CheckBox.
     *
     * @param event The Motion event to execute
     *
     * @return if the Event is valid and executed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isClickable) {
            return super.onTouchEvent(event)
        } else {
            // super runs first so the frame keeps its own click and pressed handling. The event is
            // then forwarded to the box on the current side. Any align other than LEFT uses the
            // right box.
            super.onTouchEvent(event)
            if (align == Align.LEFT) {
                if (checkbox[0]?.onTouchEvent(event) != true) {
                    // Returning false here means this view does not consume the event.
                    return false
                }
            } else {
                if (checkbox[1]?.onTouchEvent(event) != true) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Method that handles the enable-state change of this view.
     * When the view is disabled, the color is changed to acknowledge this.
     *
     * @param enabled true if this view should be enabled, false otherwise
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        checkbox[0]?.isEnabled = enabled
        checkbox[1]?.isEnabled = enabled
        updateTextColor()
    }

    /**
     * Returns true if the checkbox on the current align is enabled. An enabled view can respond to user
     * interaction.
     *
     * @return true if this view is enabled, false otherwise
     */
    override fun isEnabled(): Boolean {
        // Only the box on the current side counts. With Align.NONE neither branch matches, so this
        // returns false.
        if (align == Align.LEFT && checkbox[0]?.isEnabled == true) return true
        if (align == Align.RIGHT && checkbox[1]?.isEnabled == true) return true
        return false
    }

    private fun updateTextColor() {
        // A negated attribute means that state is absent, so a ColorStateList can match on enabled
        // and checked. Black is used when no color list is set or none of its entries match.
        val state = intArrayOf(
            if (isEnabled) android.R.attr.state_enabled else -android.R.attr.state_enabled,
            if (isChecked) android.R.attr.state_checked else -android.R.attr.state_checked
        )
        var textColor = ContextCompat.getColor(context, R.color.blackColor)

        val colorStateList = this.textColor
        if (colorStateList != null)
            textColor = colorStateList.getColorForState(state, textColor)

        textView?.setTextColor(textColor)
    }

    private fun update() {

        // Background drawable
        val checked = ResourcesCompat.getDrawable(resources, backgroundChecked, null)!!.mutate()
        val uncheked = ResourcesCompat.getDrawable(resources, backgroundUnchecked, null)!!.mutate()
        val checkedDisabled =
            ResourcesCompat.getDrawable(resources, backgroundChecked, null)!!.mutate()
        val uncheckedDisabled =
            ResourcesCompat.getDrawable(resources, backgroundUnchecked, null)!!.mutate()

        // Check icon only mutate, no need to constant state be equal
        val checkIcon =
            if (this.checkIcon == Drawables.DEFAULT_CHECK && (backgroundChecked == Drawables.CIRCLE_BORDER || backgroundChecked == Drawables.CIRCLE_FILLED)) {
                ResourcesCompat.getDrawable(resources, Drawables.SMALL_CHECK, null)!!.mutate()
            } else {
                ResourcesCompat.getDrawable(resources, this.checkIcon, null)!!.mutate()
            }

        // Apply changes
        internalTint(checked, customColor)
        internalTint(uncheked, customColor)
        internalTint(
            checkedDisabled,
            ResourcesCompat.getColor(resources, R.color.dark_gray, null)
        )
        internalTint(
            uncheckedDisabled,
            ResourcesCompat.getColor(resources, R.color.dark_gray, null)
        )

        // A bordered shape has only a stroke behind the icon, so the icon takes the custom color.
        // A filled shape gets a white icon over the colored fill.
        if (bordered) {
            internalTint(checkIcon, customColor)
        } else {
            internalTint(
                checkIcon,
                ResourcesCompat.getColor(resources, R.color.whiteColor, null)
            )
        }

        val finalChecked = LayerDrawable(arrayOf(checked, checkIcon))
        val finalCheckedDisabled = LayerDrawable(arrayOf(checkedDisabled, checkIcon))

        // Every state names both checked and enabled, so each of the four combinations matches
        // exactly one entry whatever the order.
        val stateChecked = intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled)
        val stateUnchekedEnabled = intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled)
        val stateCheckedDisabled =  intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled)
        val stateUncheckedDisabled = intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled)

        val stateList: StateListDrawable = { it: StateListDrawable ->
            it.addState(stateChecked, finalChecked)
            it.addState(stateUnchekedEnabled, uncheked)

            it.addState(stateCheckedDisabled, finalCheckedDisabled)
            it.addState(stateUncheckedDisabled, uncheckedDisabled)
            it
        }(StateListDrawable())

        // Each CheckBox gets its own StateListDrawable instance, because a drawable keeps a single
        // callback to the view it is set on.
        val stateList2: StateListDrawable = { it: StateListDrawable ->
            it.addState(stateChecked, finalChecked)
            it.addState(stateUnchekedEnabled, uncheked)

            it.addState(stateCheckedDisabled, finalCheckedDisabled)
            it.addState(stateUncheckedDisabled, uncheckedDisabled)
            it
        }(StateListDrawable())

        checkbox[0]?.setButtonDrawable(stateList)
        checkbox[1]?.setButtonDrawable(stateList2)

        this.invalidate()
    }

    /**
     * Internal tint change.
     *
     * @param drawable The drawable to change to color.
     * @param color The color to change.
     */
    private fun internalTint(drawable: Drawable, @ColorInt color: Int) {
        // A ShapeDrawable is recolored through its Paint. Any other drawable is tinted.
        if (drawable is ShapeDrawable) {
            drawable.paint.color = color
        } else {
            DrawableCompat.setTint(drawable, color)
        }
    }

    /**
     * Get Mibevel theme from singleton.
     *
     * @return Mibevel theme from singleton by context or if its in edit mode return the mocked theme.
     */
    private fun getMibevelTheme(): MibevelTheme = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance(
        context
    ).mibevelTheme!!

    /**
     * Set a specific color for this CheckBox
     *
     * @param color The color can use the configured themes and standard primary and secondary or custom color.
     * @param customColor The custom color using android Color definition.
     * @param refresh If the drawables should be rebuilt right away.
     */
    private fun setColor(color: Int, @ColorInt customColor: Int, refresh: Boolean) {
        this.color = color
        // The stored color is the one resolved against the store theme, not the raw argument. The
        // call throws if the resolver returns null.
        this.customColor = UIColor.getFormattedColor(getMibevelTheme(), color, customColor)!!

        if (refresh) update()
    }

    /**
     * Set a specific shape for this CheckBox
     *
     * @param shape The shape can use round or default rectangle.
     */
    private fun setType(
        shape: Int,
        @DrawableRes checked: Int = Drawables.SQUARE_FILLED,
        @DrawableRes unchecked: Int = Drawables.SQUARE_BORDER,
        refresh: Boolean
    ) {

        format = shape
        // Unknown shapes fall back to the filled square, with the square border for the unchecked
        // state.
        backgroundChecked = when (shape) {
            Shape.SQUARE -> Drawables.SQUARE_FILLED
            Shape.CIRCLE -> Drawables.CIRCLE_FILLED
            Shape.SQUARE_BORDERED -> Drawables.SQUARE_BORDER
            Shape.CIRCLE_BORDERED -> Drawables.CIRCLE_BORDER
            Shape.CUSTOM -> checked
            else -> Drawables.SQUARE_FILLED
        }

        backgroundUnchecked = when (shape) {
            Shape.SQUARE, Shape.SQUARE_BORDERED -> Drawables.SQUARE_BORDER
            Shape.CIRCLE, Shape.CIRCLE_BORDERED -> Drawables.CIRCLE_BORDER
            Shape.CUSTOM -> unchecked
            else -> Drawables.SQUARE_BORDER
        }
        bordered = when (shape) {
            Shape.SQUARE_BORDERED -> true
            Shape.CIRCLE_BORDERED -> true
            else -> false
        }

        if (refresh) update()
    }

    private fun registerListener(checkBox: CheckBox?) {
        checkBox?.setOnCheckedChangeListener { button, checked ->
            if (button.visibility != View.GONE) {
                checkbox.forEach { if (it !== button) it?.isChecked = checked }
                updateTextColor()
                this.listener?.onCheckedChanged(button, checked)
            }
        }
    }
}
