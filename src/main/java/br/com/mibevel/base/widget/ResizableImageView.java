package br.com.mibevel.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Size;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.Gson;

/**
 * Product image that keeps the store's product image proportion (sizeImageProduct, 300×400 when
 * not set): its height follows its width. The size is known before layout, so the image URL can
 * be asked at that size.
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, heightFor(width));
    }

    /**
     * The laid out width; before layout, the width the layout asks for, or half the screen (two
     * columns).
     */
    public int getImageWidth() {
        if (getWidth() > 0) return getWidth();

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width > 0) return params.width;

        return getResources().getDisplayMetrics().widthPixels / 2;
    }

    public int getImageHeight() {
        return heightFor(getImageWidth());
    }

    private int heightFor(int width) {
        Size size = getImageSize();
        return width * size.getHeight() / size.getWidth();
    }

    private Size getImageSize() {
        Size size = new Size();
        size.setWidth(300);
        size.setHeight(400);

        if (isInEditMode()) return size;

        Object configured = StoreConfig.getInstance(getContext()).getConfiguration(ConfigurationEnum.sizeImageProduct);
        if (configured != null && !TextUtils.isEmpty(configured.toString())) {
            Gson gson = new Gson();
            size = gson.fromJson(configured instanceof String ? (String) configured : gson.toJson(configured), Size.class);
        }
        return size;
    }
}
