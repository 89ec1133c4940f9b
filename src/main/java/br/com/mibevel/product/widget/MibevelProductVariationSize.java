package br.com.mibevel.product.widget;

import android.content.Context;

import br.com.mibevel.product.adapter.ProductVariationSizeAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

/**
 * The values of a size variation as a horizontal row of buttons, with the variation's name as
 * title.
 */
public class MibevelProductVariationSize extends MibevelProductVariationList<MibevelProductVariationSize.Size> implements ProductVariationSizeAdapter.ProductVariationSizeListener {

    public static class Size extends Item {
    }

    /**
     * (guess) compact is the dialog's form; the view is the same in both.
     */
    public MibevelProductVariationSize(Context context, OrderVariation type, ListenerSimple listener, int index, boolean showEnable, boolean compact, boolean showTitle) {
        super(context, type, listener, index, showTitle);
        setAdapter(new ProductVariationSizeAdapter(context, this, items, showEnable));
    }

    @Override
    protected Size newItem(ProductVariationTree node) {
        return new Size();
    }

    @Override
    public void changeOption(String name) {
        select(name);
    }

    @Override
    public void changeOptionsClass(Size size) {
        onSelected();
    }
}
