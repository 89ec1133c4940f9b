// Stand-in for the SimpleRatingBar library (com.iarcuschin.simpleratingbar): five stars filled up to the rating.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a fixed row of five amber 20dp stars and fills each one up to the part of the rating past
 * its index. Unlike the library, it reads no XML attributes and ignores touch, so the user cannot
 * change the rating.
 */
public class SimpleRatingBar extends View {

    private static final int STARS = 5;
    private static final int STAR_DP = 20;
    private static final int COLOR = 0xFFFFB300;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(COLOR);
        outline.setColor(COLOR);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (STAR_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(STARS * star, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        float outer = size / 2 - outline.getStrokeWidth();
        for (int i = 0; i < STARS; i++) {
            float cx = i * size + size / 2;
            float cy = getHeight() / 2f;
            star.reset();
            for (int p = 0; p < 10; p++) {
                float r = p % 2 == 0 ? outer : outer * 0.4f;
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(cx - size / 2, 0, cx - size / 2 + size * filled, getHeight());
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, outline);
        }
    }
}
