/*
 * Inflates the splash layout and, unless the view's own tag is "noShimmer", walks the whole view
 * tree depth-first without recursion, clearing the background of every descendant tagged
 * "noShimmer". An explicit stack holds each parent group with the index of its next child.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.mibevel.base.R

import java.util.Stack

class SplashScreenView
@JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    init {
        FrameLayout.inflate(context, R.layout.view_splash_screen, this)
        if (this.tag != "noShimmer") {
            val stack = Stack<StackItem>()
            var item = StackItem(this, 0)
            while (true) {
                // Ends only when the current group has no children left and no parent remains to
                // resume.
                if (stack.isEmpty() && item.view.childCount <= item.position) {
                    break
                } else {
                    if (item.view.childCount <= item.position) {
                        item = stack.pop()
                    } else {
                        // The post-increment stores the next index, so a popped parent resumes at
                        // its following child.
                        val currentView = item.view.getChildAt(item.position++)
                        if (currentView.tag == "noShimmer") {
                            currentView.background = null
                        }
                        if (currentView is ViewGroup) {
                            stack.push(item)
                            item = StackItem(currentView, 0)
                        }
                    }
                }
            }
            this.invalidate()

        }
    }

    // One traversal frame: a group and the position of the next child to visit.
    class StackItem(val view: ViewGroup, var position: Int = 0)
}
