/*
 * Reads an optional color id from the layout, plus a raw color when that id is UIColor.CUSTOM,
 * then tints the image once at construction. The color filter is worked out by
 * UIColor.getFormattedColor from the id, the custom color and the store theme, or a mocked theme
 * in the layout editor.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
  defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {

  /**
   * Stays -1 when the layout gives no color id, and is passed to UIColor.getFormattedColor
   * unchanged.
   */
  var colorId: Int = -1
  var customColor: Int? = null

  init {
    attrs?.let { attr ->
      context.theme.obtainStyledAttributes(attr, R.styleable.MibevelImageView, defStyle, 0)
          .apply {
            try {
              colorId = getInteger(R.styleable.MibevelImageView_im_color, -1)
              // Color id 4 means a custom color given in the layout
              if (colorId == UIColor.CUSTOM) {
                customColor = getInteger(R.styleable.MibevelImageView_im_custom_color, 0)
              }
            } finally {
              // Recycling in finally releases the typed array even if reading an attribute throws.
              recycle()
            }
          }
    }
    // Runs even when attrs is null, in which case colorId is -1 and customColor is null.
    tintImage(customColor)
  }

  /**
   * Return a theme based on its editMode status
   */
  private fun getMibevelTheme(): MibevelTheme {
    return if (isInEditMode) {
      StoreTheme.getMockedTheme()
    } else StoreTheme.getInstance(context).mibevelTheme
  }

  private fun tintImage(color: Int? = null) {
    // A null result sets no filter, so the image keeps its own colors.
    UIColor.getFormattedColor(getMibevelTheme(), colorId, color)?.let {
      this.setColorFilter(it)
    }
  }

}
