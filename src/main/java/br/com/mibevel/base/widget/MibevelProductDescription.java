package br.com.mibevel.base.widget;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;

/**
 * The description section of the product screen: a title over the description's HTML. The first
 * section of the screen hides its separator.
 */
public class MibevelProductDescription extends LinearLayout {

    private final TextView description;

    public MibevelProductDescription(Context context, boolean hideSeparator) {
        super(context);
        setOrientation(VERTICAL);
        addSeparator(this, hideSeparator);

        final LinearLayout content = addContent(this);
        final MibevelTitle title = new MibevelTitle(context);
        title.setText(R.string.product_description_title);
        content.addView(title);

        description = new TextView(context);
        content.addView(description);
    }

    public void setDescription(String description) {
        this.description.setText(description == null ? "" : Html.fromHtml(description));
    }

    /** The 1dp line over a section of the product screen. */
    static void addSeparator(LinearLayout section, boolean hideSeparator) {
        final View separator = new View(section.getContext());
        separator.setBackgroundColor(0x1F000000);
        separator.setVisibility(hideSeparator ? GONE : VISIBLE);
        section.addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(section.getContext(), 1)));
    }

    /** The padded body of a section of the product screen. */
    static LinearLayout addContent(LinearLayout section) {
        final LinearLayout content = new LinearLayout(section.getContext());
        content.setOrientation(VERTICAL);
        final int padding = dp(section.getContext(), 16);
        content.setPadding(padding, padding, padding, padding);
        section.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return content;
    }

    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
