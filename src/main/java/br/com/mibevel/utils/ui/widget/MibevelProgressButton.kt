/*
 * Shows progress by stacking a colored layer over the button's background. Setting progress above
 * min insets that layer from the right, so it covers a share of the measured width matching
 * progress between min and max. At or below min the plain background is restored. The base layer
 * is the background captured in update(), and it is null until update has run. The overlay is the
 * theme's loading color when enabled; otherwise, or when that color is pure white, it is the
 * button's background lightened toward white.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.utils.ui.R

class MibevelProgressButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = android.support.v7.appcompat.R.attr.buttonStyle) : MibevelButton(context, attrs, defStyleAttr) {

  private var useThemeLoadingColor: Boolean = false
  /**
   * The bottom layer of the progress drawable, taken from the current background each time
   * update() runs.
   */
  private var realBackground: Drawable? = null

  var max: Int = 100
  var min: Int = 0
  var progress: Int = 0
    set(value) {
      field = value
      if (value <= min) {
        setBackground(realBackground)
        return
      }

      val layers = LayerDrawable(arrayOf(realBackground, createColorDrawable()))
      // The fraction left uncovered. With min 0, max 100 and value 25 it is 1 - 0.25 = 0.75, so
      // the right inset is 75% of the width and the overlay covers the left quarter.
      val percentali = 1.0f - (value - min).toFloat() / (max - min).toFloat()
      // Before the button is measured, measuredWidth is 0, so the inset is 0 and the overlay spans
      // the whole button.
      layers.setLayerInset(1, 0, 0, (measuredWidth * percentali).toInt(), 0)
      setBackground(layers)
    }

  init {
    attrs?.let {
      context.theme.obtainStyledAttributes(it, R.styleable.MibevelProgressButton, 0, 0).apply {
        try {
          this@MibevelProgressButton.useThemeLoadingColor = getBoolean(
              R.styleable.MibevelProgressButton_btn_useThemeLoadingColor, false)
          this@MibevelProgressButton.min = getInt(R.styleable.MibevelProgressButton_android_min, 0)
          this@MibevelProgressButton.max = getInt(R.styleable.MibevelProgressButton_android_max, 100)
        } finally {
          recycle()
        }
      }
    }

  }

  override fun update() {
    super.update()
    // Taken after the parent's update, so later progress layers sit over the background that
    // update produced.
    realBackground = background
  }

  private fun createColorDrawable(): ColorDrawable {
    var color: MibevelColor? = if (useThemeLoadingColor) { theme.placeOrderLoadingColor} else null
    // A pure white loading color (255, 255, 255) is treated as unset and replaced by the lightened
    // background.
    if (color == null || (color.r == 255 && color.g == 255 && color.b == 255)) {
      color = backgroundColor.clone()
      color.let {
        val alpha = 0.2F
        // Each channel moves 20% toward 255. For example, r = 100 becomes 100*0.8 + 51 = 131, and
        // Math.min caps the result at 255.
        it!!.r = Math.min(255, (it.r * (1-alpha) + 255 * alpha).toInt())
        it.g = Math.min(255, (it.g * (1-alpha) + 255 * alpha).toInt())
        it.b = Math.min(255, (it.b * (1-alpha) + 255 * alpha).toInt())
      }
    }
    return ColorDrawable(color!!.getFormattedColor())
  }
}
