// Stand-in for the PageIndicatorView library (com.rd): a row of dots, the one of the selected page in another colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

/**
 * Draws count dots centred in a row and colours the dot of the selected page. The animation type
 * is only stored and scroll offsets are ignored, so the dots never animate, unlike the library,
 * which animates the change of page according to the type.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimationType animationType = AnimationType.NONE;
    private int radius = 6;
    private int padding = 8;
    private int count;
    private int selection;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x66FFFFFF;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes the count from the pager's adapter and follows the selected page. */
    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        selection = pager.getCurrentItem();
        setCount(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** Dots move straight to the new page, so there is no animation to follow the swipe. */
    public void setInteractiveAnimation(boolean interactive) {
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /** Dot radius in dp. */
    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    /** Space between dots in dp. */
    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selection = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) Math.ceil((count * 2 * radius + Math.max(count - 1, 0) * padding) * density);
        int height = (int) Math.ceil(2 * radius * density);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float r = radius * density;
        float step = 2 * r + padding * density;
        float rowWidth = count * 2 * r + Math.max(count - 1, 0) * padding * density;
        float x = (getWidth() - rowWidth) / 2 + r;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * step, y, r, paint);
        }
    }
}
