/*
 * An image view that recomputes its image matrix on every frame change, scaling the drawable to
 * cover the view, centring it horizontally and pinning its top edge.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView

class TopCropImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : ImageView(context, attrs, defStyle) {

    init {
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val drawable = drawable ?: return super.setFrame(l, t, r, b)


        val height = b - t
        val dwidth = drawable.intrinsicWidth.toFloat()
        val dheight = drawable.intrinsicHeight.toFloat()
        var scale = 1f
        val width = (r - l).toFloat()
        // Example: view 400x300, drawable 200x200 gives wscale 2 and hscale 1.5, so scale is 2.
        // The image becomes 400x400 and its bottom 100 pixels are cropped. A drawable larger in
        // both dimensions keeps scale 1.
        if (width > dwidth || height > dheight) {
            val wscale = width / dwidth
            val hscale = height / dheight
            scale = wscale.coerceAtLeast(hscale)
        }

        val nw = dwidth * scale

        val matrix = imageMatrix
        matrix.setScale(scale, scale, 0f, 0f)

        // A negative offset crops both sides equally; there is no vertical translation, so the top
        // stays anchored.
        val dtx = (width - nw) / 2

        matrix.postTranslate(dtx, 0f)

        imageMatrix = matrix

        return super.setFrame(l, t, r, b)
    }
}
