/*
 * setInterface builds a horizontal row of equal-width items, one per step of the
 * CheckoutInterface, then calls updateSteps. updateSteps and the tap handler each read the current
 * cart from CartManager.INSTANCE. The bar's marks only change when updateSteps is called again
 * after the cart changes. A tap reports the step index to the Listener through setClickStep.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.provider.model.Cart;

/**
 * The step bar of checkout: one icon and title per step of the CheckoutInterface. A step whose
 * data the cart already has is shown activated; a step can be opened by a tap when every step
 * before it is complete.
 */
public class MibevelCheckoutController extends LinearLayout {

    public interface Listener {
        void setClickStep(int step);

        void updateSteps();

        void nextStep();

        void lastStepPossible();

        void previousStep();
    }

    private Listener listener;
    private CheckoutInterface checkoutInterface;

    public MibevelCheckoutController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MibevelCheckoutController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Builds one item per step.
     */
    public void setInterface(CheckoutInterface checkoutInterface) {
        this.checkoutInterface = checkoutInterface;
        removeAllViews();

        // This is 8dp in pixels for the current density, e.g. 16px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < checkoutInterface.totalSteps(); i++) {
            // A final copy of the loop index, for the click listener to capture.
            final int step = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, padding, 0, padding);

            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(checkoutInterface.getStepDrawable(i));
            item.addView(icon);

            TextView title = new TextView(getContext());
            title.setText(checkoutInterface.getStepTitle(i));
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(title);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canOpen is checked at tap time against the current cart, not against the
                    // state last drawn on the bar.
                    if (listener != null && canOpen(step)) {
                        listener.setClickStep(step);
                    }
                }
            });
            // A width of 0 with weight 1 gives each step an equal share of the bar's width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the new items at once. With no cart, only step 0 is enabled.
        updateSteps();
    }

    /**
     * Reads the current cart and marks each completed step.
     */
    public void updateSteps() {
        if (checkoutInterface == null) {
            return;
        }

        Cart cart = CartManager.INSTANCE.getCart();
        for (int i = 0; i < getChildCount(); i++) {
            // With no cart, no step counts as complete.
            boolean complete = cart != null && checkoutInterface.isStepComplete(i, cart);
            getChildAt(i).setActivated(complete);
            // Activated shows that a step is complete; enabled shows whether a tap would open it.
            getChildAt(i).setEnabled(canOpen(i));
        }
    }

    /**
     * A step opens when all the steps before it are complete. With steps 0 and 1 complete and step
     * 2 not, steps 0 to 2 open and step 3 does not. Step 0 always opens, with or without a cart.
     */
    private boolean canOpen(int step) {
        Cart cart = CartManager.INSTANCE.getCart();
        if (cart == null) {
            return step == 0;
        }
        for (int i = 0; i < step; i++) {
            if (!checkoutInterface.isStepComplete(i, cart)) {
                return false;
            }
        }
        return true;
    }
}
