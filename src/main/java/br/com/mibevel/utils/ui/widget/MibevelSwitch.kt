/*
 * Builds a switch whose thumb, when checked, takes a color from UIColor.getFormattedColor using
 * the layout's color id, an optional custom color and the store theme. In edit mode a mocked theme
 * is used instead. The unchecked thumb is light gray, and the track is gray in both states. Tints
 * are rebuilt on every drawable state change, and the theme getter is read again each time.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.appcompat.R
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet

import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor

class MibevelSwitch @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = R.attr.switchStyle) : SwitchCompat(context, attrs, defStyleAttr) {

  /**
   * Worked out on every access rather than stored, so each state change uses the current store
   * theme.
   */
  val theme: MibevelTheme
    get() = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance(context).mibevelTheme

  var switchColorId: Int? = null

  var switchCustomColor: Int? = null

  init {
    val theme = context.obtainStyledAttributes(attrs, br.com.mibevel.utils.ui.R.styleable.MibevelSwitch)

    // Stays -1 when the layout sets no sw_color.
    this.switchColorId = theme.getColor(br.com.mibevel.utils.ui.R.styleable.MibevelSwitch_sw_color, -1)

    // Color id 4 means a custom color given in the layout
    if (switchColorId == UIColor.CUSTOM) {
      switchCustomColor = theme.getColor(br.com.mibevel.utils.ui.R.styleable.MibevelSwitch_sw_custom_color, 0)
    }

    theme.recycle()

  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()

    // The color arrays below are index-aligned with these two specs. An unchecked view matches the
    // first spec and a checked view the second.
    val states = arrayOf(intArrayOf(-android.R.attr.state_checked), //Off
        intArrayOf(android.R.attr.state_checked) // On

    )

    val thumbColor = ContextCompat.getColor(context, br.com.mibevel.utils.ui.R.color.light_gray)
    val trackColor = ContextCompat.getColor(context, br.com.mibevel.utils.ui.R.color.gray)

    val trackCheckedColor = UIColor.getFormattedColor(theme, this.switchColorId,
        this.switchCustomColor)

    // If no color is resolved for the checked state, the checked thumb gets 0.
    val thumbColors = intArrayOf(thumbColor, trackCheckedColor ?: 0x00000)
    // The same color in both entries keeps the track unchanged when the switch toggles.
    val trackColors = intArrayOf(trackColor, trackColor)

    DrawableCompat.setTintList(DrawableCompat.wrap(thumbDrawable),
        ColorStateList(states, thumbColors))
    DrawableCompat.setTintList(DrawableCompat.wrap(trackDrawable),
        ColorStateList(states, trackColors))

  }
}
