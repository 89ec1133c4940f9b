/*
 * Asks the user to confirm logging out and, on confirm, runs the logoff with up to three attempts.
 * performLogoff triggers the B2B home module's default logoff action, logs the client out locally,
 * asks the server to remove the client from the cart, clears the stored order form and notifies
 * the external APIs. cartReturn finishes on success or re-enters performLogoff on error. Success
 * hides the loading dialog, clears both stored credit cards and redirects to the splash screen.
 */
package br.com.mibevel.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

public class ConfirmLogoffDialog extends MibevelDialog {

    /**
     * Null when built from a non-Activity context; only handed to the loading-dialog helpers.
     */
    private final Activity activity;
    /**
     * Shared by every retry and never reset, so it counts attempts across the whole run.
     */
    private int tries = 0;

    public ConfirmLogoffDialog(Context context) {
        super(context, Type.INFORMATION);

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }

        setTitle(R.string.label_really_want_exit);
        setOkText(R.string.label_exit);
        setCancelText(R.string.label_cancel);

        setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                performLogoff();
            }
        });
    }

    private Activity getActivity() {
        return activity;
    }

    private void performLogoff() {
        // Gives up on the fourth call: the calls that see 0, 1 and 2 go ahead, and the retries
        // show attempts 2 and 3 of 3.
        if (tries >= 3) {
            MibevelBaseActivity.dissmissLoadingDialog(getActivity());
            Toast.makeText(getContext(), getContext().getString(R.string.error_message_unexpected), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tries++ == 0) {
            //Primeira tentativa, mostra dialog sem nenhuma mensagem.
            MibevelBaseActivity.showLoadingDialog(getActivity());
        } else {
            //Outra tentativa, mostra dialog com o numero da tentativa
            MibevelBaseActivity.showLoadingDialog(getActivity(), getContext().getResources().getString(R.string.label_progress_dialog_wait_try, tries, 3));
        }

        Controller.callAction(getContext(), ModuleName.B2B_HOME, "defaultLogoffAction", null);

        ClientUtil.logoutClient(getContext());

        // Removal is requested on every attempt without checking the cart first, and its result
        // drives the finish or the retry.
        getCartClientManager().removeClient(cartReturn);
        // The order-form cleanup and the external logoff run right away, before the cart response
        // arrives.
        Methods.CleanOrderFormSP(getContext());

        ExternalApis.INSTANCE.sendLogoff();
    }

    private final ServiceObserver<Cart> cartReturn = new ServiceObserver<Cart>(Cart.class) {
        @Override
        public void onSuccess(Cart cart) {
            MibevelBaseActivity.dissmissLoadingDialog(activity);
            CardController.getInstance().setCreditCard1(null);
            CardController.getInstance().setCreditCard2(null);
            RedirectController.redirect(ConfirmLogoffDialog.this.getContext(), ModuleName.SPLASH_SCREEN);
        }

        @Override
        public void onError(@NonNull MibevelError mibevelError) {
            // Retries the whole sequence, including the module action and the external
            // notification, until the attempt cap is reached.
            performLogoff();
        }
    };

    private CartClientManager getCartClientManager() {
        return CartClientManager.Companion.getInstance(getContext());
    }
}
