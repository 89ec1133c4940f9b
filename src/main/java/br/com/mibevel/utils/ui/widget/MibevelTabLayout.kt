/*
 * Styles the tab layout once at construction from the store theme, or a mocked theme in edit mode.
 * The indicator and selected text use the navigation bar item color, unselected text uses a copy
 * set to alpha 0.7, and the background uses the navigation bar color. adjustTabsToFitWidth sums
 * each tab's natural width. It picks fixed mode when that sum is below the view's width, or the
 * display width before layout, and scrollable mode otherwise, so tabs must already be added.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Point
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import br.com.mibevel.service.singleton.StoreTheme

class MibevelTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
  defStyleAttr: Int = 0) : TabLayout(context, attrs, defStyleAttr) {

  init {

    val theme = if (isInEditMode) StoreTheme.getMockedTheme() else
      StoreTheme.getInstance(context).mibevelTheme

    val selectedColor = theme.navigationBarItensColor.clone()
    selectedColor.a = 0.7f
    setSelectedTabIndicatorColor(theme.navigationBarItensColor.getFormattedColor())
    setTabTextColors(selectedColor.getFormattedColor(), theme.navigationBarItensColor.getFormattedColor())
    setBackgroundColor(theme.navigationBarColor.getFormattedColor())
  }

  fun adjustTabsToFitWidth() {
    // The cast assumes the first child is the container holding one view per tab, and it throws
    // otherwise.
    val layoutItem = getChildAt(0) as ViewGroup
    val tabLayoutChildCount = layoutItem.childCount
    var width = 0
    for (i in 0..tabLayoutChildCount - 1) {
      // AT_MOST specs let each tab report its natural width.
      layoutItem.getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST))
      width += layoutItem.getChildAt(i).measuredWidth
    }
    // The comparison is strict. For example, with a width of 1080, tabs summing to 900 give fixed
    // mode, while 1080 or more give scrollable mode.
    val tabMode = if (getWidthOrWindowWidth() > width) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
    setTabMode(tabMode)
  }

  private fun getWidthOrWindowWidth(): Int {
    // Width is 0 before layout, so the display width is used instead.
    if (getWidth() != 0) {
      return getWidth()
    }
    val display = (getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay()
    val size = Point()
    display.getSize(size)
    return size.x
  }
}
