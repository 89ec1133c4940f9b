/*
 * Each constructor runs init, which builds a bold, centered text inside the frame, colors it from
 * the store theme and hides it. setDiscount shows the flag only for a positive value.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;

import java.util.Locale;

/**
 * The discount flag of a product ("-25%"), in the theme's discount flag colors. Hidden when the
 * discount is 0 or less.
 */
public class MibevelDiscountLayout extends FrameLayout {
    private TextView text;

    public MibevelDiscountLayout(Context context) {
        super(context);
        init();
    }

    public MibevelDiscountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MibevelDiscountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4dp converted to pixels, used as the flag's padding on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The layout editor preview has no store theme to read, so the theme colors are only
        // applied at runtime.
        if (!isInEditMode()) {
            MibevelTheme theme = StoreTheme.getInstance(getContext()).getMibevelTheme();
            setBackgroundColor(theme.getDiscountFlagColor().getFormattedColor());
            text.setTextColor(theme.getDiscountFlagTextColor().getFormattedColor());
        }

        // The flag starts hidden, so a product whose discount is never set shows no empty flag.
        setVisibility(GONE);
    }

    public void setDiscount(int discount) {
        if (discount <= 0) {
            setVisibility(GONE);
            return;
        }
        // For 25 this gives "-25%": %d writes the number and %% writes a literal percent sign. The
        // digits follow the device's default locale.
        text.setText(String.format(Locale.getDefault(), "-%d%%", discount));
        setVisibility(VISIBLE);
    }
}
