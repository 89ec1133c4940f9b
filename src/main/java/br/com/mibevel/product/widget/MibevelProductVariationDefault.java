package br.com.mibevel.product.widget;

import android.content.Context;

import br.com.mibevel.product.adapter.ProductVariationDefaultAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

/**
 * The values of a variation that is neither color nor size as a horizontal row of radio options,
 * with the variation's name as title.
 */
public class MibevelProductVariationDefault extends MibevelProductVariationList<MibevelProductVariationDefault.Option> implements ProductVariationDefaultAdapter.ProductVariationDefaultListener {

    public static class Option extends Item {
    }

    /**
     * (guess) compact is the dialog's form; the view is the same in both.
     */
    public MibevelProductVariationDefault(Context context, OrderVariation type, ListenerSimple listener, int index, boolean showEnable, boolean compact, boolean showTitle) {
        super(context, type, listener, index, showTitle);
        setAdapter(new ProductVariationDefaultAdapter(context, this, items, showEnable));
    }

    @Override
    protected Option newItem(ProductVariationTree node) {
        return new Option();
    }

    @Override
    public void changeOption(String name) {
        select(name);
    }

    @Override
    public void changeOptionsClass(Option option) {
        onSelected();
    }
}
