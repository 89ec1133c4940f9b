/*
 * Scales the drawable up until it covers the view in both directions, then centers it horizontally
 * and aligns its bottom edge with the view's bottom, so any overflow is cut from the top and
 * sides. The matrix is rebuilt on every frame change, so it always follows the current view size.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView that scales its drawable to fill the view and keeps it anchored to the bottom,
 * centered horizontally.
 */
class BottomCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ImageView.ScaleType.MATRIX
    }

    /**
     * Example: a 1000x500 view with a 400x400 drawable gives scale max(2.5, 1.25) = 2.5, so the
     * drawable becomes 1000x1000 and is shifted by (0, -500).
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val drawable = drawable ?: return super.setFrame(l, t, r, b)

        val maxHeight = (b - t).toFloat()

        var dWidth = drawable.intrinsicWidth.toFloat()
        var dHeight = drawable.intrinsicHeight.toFloat()

        var scale = 1f

        val maxWidth = (r - l).toFloat()

        // The scale only grows; a drawable larger than the view on both axes stays at scale 1.
        if (maxWidth > dWidth || maxHeight > dHeight) {
            scale = Math.max(maxWidth / dWidth, maxHeight / dHeight)
        }
        dWidth *= scale
        dHeight *= scale

        val matrix: Matrix = imageMatrix
        matrix.setScale(scale, scale, 0f, 0f)
        matrix.postTranslate((maxWidth - dWidth) / 2,
                maxHeight - dHeight
        )
        imageMatrix = matrix

        return super.setFrame(l, t, r, b)
    }
}
