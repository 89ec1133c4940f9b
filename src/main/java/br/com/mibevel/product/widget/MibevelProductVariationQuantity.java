/*
 * A product variation page that shows one centered number field for the quantity in place of an
 * options list. getSelected and setSelected pass the field's text straight through, getType
 * reports null, and updateList ignores every option and returns false.
 */
package br.com.mibevel.product.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;

/**
 * The quantity page, always the last one: a number field starting at 1. It has no variation
 * level, so it takes no options.
 */
public class MibevelProductVariationQuantity extends RelativeLayout implements MibevelProductVariation {

    private final AppCompatEditText quantity;

    public MibevelProductVariationQuantity(Context context, AttributeSet attrs) {
        super(context, attrs);

        quantity = new AppCompatEditText(context);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setGravity(Gravity.CENTER);
        // Starts at "1". TYPE_CLASS_NUMBER limits the keyboard to digits, yet the user can still
        // clear the field to empty.
        quantity.setText("1");

        // 96 dp turned into pixels for the screen's density, e.g. 192 px at density 2.0.
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        final LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(quantity, params);
    }

    @Override
    public OrderVariation getType() {
        return null;
    }

    @Override
    public String getSelected() {
        // Raw text, not a parsed number, so it can be empty.
        return quantity.getText().toString();
    }

    @Override
    public void setSelected(String selected) {
        quantity.setText(selected);
    }

    @Override
    public boolean updateList(ProductVariationTree[] options, boolean enabled, boolean canHide) {
        return false;
    }
}
