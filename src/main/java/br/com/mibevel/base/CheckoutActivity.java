/*
 * Hosts a multi-step checkout whose steps come from a CheckoutInterface: a CUSTOM_CHECKOUT module
 * instance when the Controller returns one, otherwise the built-in CheckoutController. The
 * MibevelCheckoutController view drives navigation through the Listener callbacks, which end in
 * updateStep. updateStep records the current index, refreshes the step indicator, sets the title
 * and swaps in the step's fragment. While the white overlay is shown, the back button is ignored.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.checkout.CheckoutController;
import br.com.mibevel.base.interfaces.CheckoutBackgroundOverlay;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

public class CheckoutActivity extends MibevelBaseActivity
        implements MibevelCheckoutController.Listener, CheckoutBackgroundOverlay {

    public static final String CREDIT_CARD = "CREDIT_CARD";

    private MibevelCheckoutController controller;
    /**
     * Index of the current step; it starts at 0 and is changed only through updateStep or
     * previousStep.
     */
    private int mStep = 0;
    private boolean preventBackButton = false;
    private CheckoutInterface checkoutInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        setDisplayHomeAsUpEnabled(true);

        Object object = Controller.createObjectJava(ModuleName.CUSTOM_CHECKOUT, "CreateCheckoutInstance", null);
        // Any other return value is ignored, and the built-in controller below is used.
        if (object != null && object instanceof CheckoutInterface) {
            checkoutInterface = (CheckoutInterface) object;
        }

        if (checkoutInterface == null) {
            checkoutInterface = new CheckoutController(this);
        }

        controller = (MibevelCheckoutController) findViewById(R.id.checkout_controller);
        controller.setListener(this);
        controller.setInterface(checkoutInterface);
        updateStep(0);
    }

    @Override
    public void onBackPressed() {
        if (preventBackButton)
            return;

        super.onBackPressed();
    }

    @Override
    public void setClickStep(int step) {
        updateStep(step);
    }

    @Override
    public void updateSteps() {
        controller.updateSteps();
    }

    @Override
    public void nextStep() {
        // The pre-increment stores the new index before updateStep runs, so each call moves
        // exactly one step forward from the current step.
        updateStep(++mStep);
    }

    @Override
    public void lastStepPossible() {
        Cart cart = new CartManager(this).getCart();

        // Jumps to the first step that isStepComplete rejects for the saved cart; if every step is
        // complete, the current step stays. Example: with steps 0 and 1 complete and step 2 not,
        // this calls updateStep(2).
        for (int i = 0; i < checkoutInterface.totalSteps(); ++i) {
            if (!checkoutInterface.isStepComplete(i, cart)) {
                updateStep(Math.max(0, i));
                break;
            }
        }
    }

    @Override
    public void previousStep() {
        // Clamped at 0, so going back from the first step just shows it again.
        mStep = Math.max(mStep - 1, 0);
        updateStep(mStep);
    }

    private void updateStep(int step) {
        mStep = step;

        // mStep is set first so the indicator refresh sees the new step.
        controller.updateSteps();
        setTitle(checkoutInterface.getStepTitle(step));
        setFragment(checkoutInterface.getStepFragment(step));
    }

    private void setFragment(Fragment f) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // Replace keeps exactly one step fragment in the container, which onActivityResult relies
        // on to find the current step.
        ft.replace(R.id.checkout_container, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the fragment of the current step
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.checkout_container);

        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showOverlay() {
        findViewById(R.id.checkout_white_overlay).setVisibility(View.VISIBLE);
        // Back stays blocked until dismissOverlay hides the overlay and clears the flag.
        preventBackButton = true;
    }

    @Override
    public void dismissOverlay() {
        findViewById(R.id.checkout_white_overlay).setVisibility(View.GONE);
        preventBackButton = false;
    }
}
