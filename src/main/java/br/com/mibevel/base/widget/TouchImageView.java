package br.com.mibevel.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * An image that can be zoomed by pinching or double tapping and panned while zoomed; the image
 * first fits the view.
 */
public class TouchImageView extends ImageViewTouch {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }
}
