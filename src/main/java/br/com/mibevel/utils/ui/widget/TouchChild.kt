/*
 * A frame that forwards its own touch events to a descendant named by the tc_child attribute, so
 * touches anywhere on the frame act on that view. When no id is set or the view is not found, it
 * falls back to normal frame handling.
 */
package br.com.mibevel.utils.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import br.com.mibevel.utils.ui.R

class TouchChild @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var childId: Int = 0
    private var child: View? = null

    init {

        // Load attributes
        attrs?.also {
            val array = context.theme.obtainStyledAttributes(
                    it, R.styleable.TouchChild, 0, 0)

            try {
                childId = array.getResourceId(R.styleable.TouchChild_tc_child, 0)
            } finally {
                array.recycle()
            }
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // An id of 0 means no attribute was given. The lookup runs on the first touch, and the
        // result is cached once found.
        if (child == null && childId != 0) {
            child = findViewById(childId)
        }

        // The child's return value decides whether the frame consumes the event.
        return child?.onTouchEvent(event) ?: super.onTouchEvent(event)
    }

}
