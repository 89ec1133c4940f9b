/*
 * Sets up a page indicator at construction. Selected dots take the theme's primary button color,
 * unselected dots a fixed color, and the radius comes from the layout's piv_radius, defaulting to
 * 3. Dots use a slide animation that follows the pager interactively.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

class MibevelPageIndicator @JvmOverloads constructor(context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0) : PageIndicatorView(context, attrs, defStyleAttr) {

  init {
    // Reads the library's own PageIndicatorView styleable, so a piv_radius set in the layout is
    // applied here.
    val theme = context.theme.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, 0, 0)
    // In edit mode getTheme returns the mocked theme instead of the store instance.
    this.setSelectedColor(getTheme().buttonPrimaryColor.getFormattedColor())
    this.setUnselectedColor(Color.parseColor("#33000000"))
    this.setRadius(theme.getInt(R.styleable.PageIndicatorView_piv_radius, 3))
    // Recycled right after the radius is read, so the typed array must not be used below.
    theme.recycle()
    this.setPadding(2)
    this.setAnimationType(AnimationType.SLIDE)
    this.setInteractiveAnimation(true)
  }
  
  /**
   * Return a theme based on its editMode status
   */
  private fun getTheme(): MibevelTheme {
    return if (isInEditMode) {
      StoreTheme.getMockedTheme()
    } else StoreTheme.getInstance(context).mibevelTheme
  }
}
