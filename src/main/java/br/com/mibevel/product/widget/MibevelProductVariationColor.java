package br.com.mibevel.product.widget;

import android.content.Context;
import android.util.TypedValue;

import br.com.mibevel.product.adapter.ProductVariationColorAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.Image;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.List;

/**
 * The values of a color variation as a horizontal row of swatches, with the variation's name as
 * title. (guess) A swatch shows the first image of the SKU that owns the value's first node.
 */
public class MibevelProductVariationColor extends MibevelProductVariationList<MibevelProductVariationColor.Color> implements ProductVariationColorAdapter.ProductVariationColorListener {

    public static class Color extends Item {
        public String image;
    }

    private final int swatchSize;

    /**
     * (guess) compact is the dialog's form; the view is the same in both. (guess) What the
     * product's realId is for is unknown; it is not used.
     */
    public MibevelProductVariationColor(Context context, String productRealId, OrderVariation type, ListenerSimple listener, int index, boolean showEnable, boolean compact, boolean showTitle) {
        super(context, type, listener, index, showTitle);
        this.swatchSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setAdapter(new ProductVariationColorAdapter(context, this, items, showEnable));
    }

    @Override
    protected Color newItem(ProductVariationTree node) {
        final Color color = new Color();
        final List<Image> images = node.getSku().getImages();
        color.image = images.isEmpty() ? null : images.get(0).getUrl(swatchSize, swatchSize);
        return color;
    }

    @Override
    public void changeOption(String name) {
        select(name);
    }

    @Override
    public void changeOptionClass(Color color) {
        onSelected();
    }
}
