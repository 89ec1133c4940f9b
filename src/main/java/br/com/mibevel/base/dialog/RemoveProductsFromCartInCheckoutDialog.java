/*
 * Builds a confirmation dialog entirely in code, with no layout file. It is a padded vertical
 * column holding a title, a scrolling list with one small product view per cart item, and a row of
 * two buttons. The constructor creates every view, so the setters work any time after
 * construction. The title stays empty until setTitle runs. Neither button dismisses the dialog by
 * itself, so each listener the caller sets must do that.
 */
package br.com.mibevel.base.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.product.widget.MibevelSmallCartProductView;
import br.com.mibevel.provider.model.CartItem;

import java.util.List;

/**
 * Asks before removing the given items from the cart: the items, a "back" and a "remove" button.
 * The caller does the removal in the remove button's listener.
 */
public class RemoveProductsFromCartInCheckoutDialog extends AppCompatDialog {

    private final TextView title;
    private final Button backButton;
    private final Button removeButton;

    public RemoveProductsFromCartInCheckoutDialog(Context context, List<CartItem> items) {
        super(context);
        // 16 dp converted to pixels for the screen density; at density 2.0 this is 32 px on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        title.setId(R.id.remove_products_dialog_title);
        content.addView(title);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Adds one product view per item, in list order; an empty list leaves the scroll area with
        // no rows.
        for (CartItem item : items) {
            MibevelSmallCartProductView product = new MibevelSmallCartProductView(context);
            product.setCartProduct(item);
            list.addView(product);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // Height 0 with weight 1 gives the scroll area the height left over after the title and
        // the button row are measured.
        content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        backButton = new Button(context);
        backButton.setId(R.id.remove_products_dialog_back);
        backButton.setText(R.string.checkout_back);
        // Both buttons get width 0 and weight 1, so they split the row into equal halves.
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        removeButton = new Button(context);
        removeButton.setId(R.id.remove_products_dialog_remove);
        removeButton.setText(R.string.action_remove);
        buttons.addView(removeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);

        setContentView(content);
    }

    /**
     * This overload takes a String and fills the title view inside the content, not the window
     * title. A String argument resolves here, not to the inherited CharSequence or resource-id
     * versions.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public void setBackButtonClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setRemoveButtonClickListener(View.OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }
}
