package br.com.mibevel.base.widget;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.provider.model.OrderSpecification;

/**
 * One specification of the product as a section of the product screen: its name as the title
 * over its value (HTML).
 */
public class MibevelSpecification extends LinearLayout {

    public MibevelSpecification(Context context, OrderSpecification specification, boolean hideSeparator) {
        super(context);
        setOrientation(VERTICAL);
        MibevelProductDescription.addSeparator(this, hideSeparator);

        final LinearLayout content = MibevelProductDescription.addContent(this);
        final MibevelTitle title = new MibevelTitle(context);
        title.setText(specification.getName());
        content.addView(title);

        final TextView value = new TextView(context);
        value.setText(specification.getValue() == null ? "" : Html.fromHtml(specification.getValue()));
        content.addView(value);
    }
}
