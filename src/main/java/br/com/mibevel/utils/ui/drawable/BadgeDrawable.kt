package br.com.mibevel.utils.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

/**
 * The cart count drawn as a filled circle in the top right corner of its bounds (the ic_badge
 * layer of the cart icon), in the theme's cart badge colour. A count of 0 or less draws nothing;
 * counts above 99 show "99+".
 */
class BadgeDrawable(context: Context) : Drawable() {

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = (StoreTheme.getInstance(context).mibevelTheme ?: StoreTheme.getMockedTheme())
                .navigationBarCartBadgeColor.formattedColor
        style = Paint.Style.FILL
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.whiteColor)
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }

    private val textBounds = Rect()
    private var count = ""

    fun setCount(count: Int) {
        this.count = when {
            count <= 0 -> ""
            count > 99 -> "99+"
            else -> count.toString()
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (count.isEmpty()) return

        val bounds = bounds
        val width = (bounds.right - bounds.left).toFloat()
        val height = (bounds.bottom - bounds.top).toFloat()

        // The circle's diameter is a little over half the icon's smaller side.
        val radius = Math.min(width, height) * 0.3f
        val centerX = bounds.right - radius
        val centerY = bounds.top + radius

        canvas.drawCircle(centerX, centerY, radius, badgePaint)

        textPaint.textSize = radius * (if (count.length > 2) 0.9f else 1.2f)
        textPaint.getTextBounds(count, 0, count.length, textBounds)
        canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        badgePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    /**
     * The badge keeps its own colours when the cart icon it sits on is tinted.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
