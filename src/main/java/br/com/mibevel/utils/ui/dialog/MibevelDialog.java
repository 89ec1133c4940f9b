/*
 * The constructor builds the whole view in code: a vertical LinearLayout holds the tinted icon,
 * the title, the description and a row with cancel before OK, all sized in dp scaled by screen
 * density. The title and description start hidden, and each of their setters shows or hides its
 * view depending on whether the text is empty. Among this class's methods, only setCancelText and
 * setOnCancelClickListener make the cancel button visible. show() calls expandWidth after showing
 * the dialog.
 */
package br.com.mibevel.utils.ui.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseDialog;
import br.com.mibevel.utils.ui.R;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

/**
 * Message dialog: an icon chosen by the type, a title, a description and OK / cancel buttons.
 * Empty texts are hidden. OK dismisses the dialog until another listener is set; the cancel
 * button shows only once its text or listener is set, and then also dismisses by default.
 */
public class MibevelDialog extends MibevelBaseDialog {

    /**
     * getIconDrawable switches on this type, and INFORMATION falls to its default branch.
     */
    public enum Type { INFORMATION, WARNING, ERROR, SUCCESS }

    protected ImageView icon;
    protected TextView title;
    protected TextView description;
    protected MibevelButton okButton;
    protected MibevelButton cancelButton;

    public MibevelDialog(Context context, Type type) {
        super(context);
        // Requested before setContentView at the end of the constructor, because window features
        // must be set before the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sizes are in dp times density, and the int cast truncates. At density 2.0 the padding is
        // 48 px and the space 32 px; at 1.5 they are 36 and 24.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        int space = (int) (16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        icon = new ImageView(context);
        icon.setImageDrawable(getIconDrawable(context, type));
        // The icon is a 48 dp square with the 16 dp space below it.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density));
        iconParams.bottomMargin = space;
        content.addView(icon, iconParams);

        MibevelTextView titleView = new MibevelTextView(context);
        titleView.setBold(true);
        // title is declared as a TextView, so setBold is called on the MibevelTextView before it
        // is stored.
        title = titleView;
        title.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        // Stays hidden until setTitle receives non-empty text.
        title.setVisibility(View.GONE);
        content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        description = new MibevelTextView(context);
        description.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        description.setGravity(Gravity.CENTER);
        description.setVisibility(View.GONE);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts an 8 dp gap between the title and the description.
        descriptionParams.topMargin = (int) (8 * density);
        content.addView(description, descriptionParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The buttons sit one full padding (24 dp) below the description.
        buttonsParams.topMargin = padding;
        content.addView(buttons, buttonsParams);

        cancelButton = new MibevelButton(context);
        cancelButton.setFill(MibevelButton.Fill.BORDERED);
        cancelButton.setText(R.string.label_cancel);
        cancelButton.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row evenly between the buttons. While cancel is GONE,
        // LinearLayout skips it and OK takes the whole row.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        // Cancel is added first, so it sits before OK with an 8 dp gap.
        cancelParams.rightMargin = (int) (8 * density);
        buttons.addView(cancelButton, cancelParams);

        okButton = new MibevelButton(context);
        okButton.setText(R.string.label_ok);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // One shared listener dismisses the dialog from either button. It stays in place until
        // setOnOkClickListener or setOnCancelClickListener replaces it, and a replacement closes
        // the dialog only if it calls dismiss() itself.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        okButton.setOnClickListener(dismiss);
        cancelButton.setOnClickListener(dismiss);

        setContentView(content);
    }

    /**
     * Information and success use the store colour; warning and error use the alert red.
     */
    private static Drawable getIconDrawable(Context context, Type type) {
        int drawable;
        int color;
        // StoreTheme may hold no theme yet; falling back to the mocked theme keeps getMibevelColor
        // from being called on null.
        MibevelTheme theme = StoreTheme.getInstance(context).getMibevelTheme();
        if (theme == null) theme = StoreTheme.getMockedTheme();

        switch (type) {
            case SUCCESS:
                drawable = R.drawable.ic_check;
                color = theme.getMibevelColor().getFormattedColor();
                break;
            case WARNING:
                drawable = android.R.drawable.ic_dialog_alert;
                color = ContextCompat.getColor(context, R.color.red_alert);
                break;
            case ERROR:
                drawable = R.drawable.icon_erro_campo_texto;
                color = ContextCompat.getColor(context, R.color.red_alert);
                break;
            default:
                drawable = android.R.drawable.ic_dialog_info;
                color = theme.getMibevelColor().getFormattedColor();
                break;
        }

        // mutate gives this icon its own drawable state, so the colour filter does not tint other
        // uses of the same resource.
        Drawable icon = ContextCompat.getDrawable(context, drawable).mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }

    @Override
    public void setTitle(@StringRes int title) {
        // Resolves the string and delegates to setTitle(String), so resource titles follow the
        // same hide-when-empty rule.
        setTitle(getContext().getString(title));
    }

    public void setTitle(String title) {
        this.title.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
        this.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setDescription(@StringRes int description) {
        // Delegates to setDescription(String), so the hide-when-empty rule applies here too.
        setDescription(getContext().getString(description));
    }

    public void setDescription(String description) {
        this.description.setText(description);
        this.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    public String getDescription() {
        return description.getText().toString();
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved against the dialog's context.
     */
    public void setDescriptionColor(@ColorRes int color) {
        description.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Changes only the label; this class never changes the OK button's visibility.
     */
    public void setOkText(@StringRes int text) {
        okButton.setText(text);
    }

    public void setCancelText(@StringRes int text) {
        cancelButton.setText(text);
        // Setting the cancel text also makes the cancel button visible.
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        // Replaces the default dismiss listener, so the dialog stays open unless the new listener
        // closes it.
        okButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        // Replaces the default dismiss listener and also makes the cancel button visible.
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // expandWidth runs only after super.show() has put the dialog on screen.
        expandWidth();
    }
}
