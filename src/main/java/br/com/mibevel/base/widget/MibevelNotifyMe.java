/*
 * Builds a section of the product screen from the separator and padded body shared with
 * MibevelProductDescription. The body holds a description text over a full-width button. A tap on
 * the button serializes the whole product with Gson into the "Product" extra and starts
 * NotifyMeActivity from the context given to the constructor.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.base.NotifyMeActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;

/**
 * Shown on the product screen when a SKU is out of stock: a button that opens NotifyMeActivity for
 * the product.
 */
public class MibevelNotifyMe extends LinearLayout {

    public MibevelNotifyMe(final Context context, final Product product, boolean hideSeparator) {
        super(context);
        setOrientation(VERTICAL);
        MibevelProductDescription.addSeparator(this, hideSeparator);

        final LinearLayout content = MibevelProductDescription.addContent(this);
        final TextView description = new TextView(context);
        description.setText(R.string.notify_me_description);
        content.addView(description);

        final MibevelButton button = new MibevelButton(context);
        button.setText(R.string.label_notify_me);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, NotifyMeActivity.class);
                intent.putExtra("Product", new Gson().toJson(product));
                context.startActivity(intent);
            }
        });
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An 8dp gap between the description and the button, converted to pixels for the current
        // density.
        params.topMargin = MibevelProductDescription.dp(context, 8);
        content.addView(button, params);
    }
}
