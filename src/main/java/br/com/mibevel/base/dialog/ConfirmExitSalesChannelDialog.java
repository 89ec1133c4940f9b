/*
 * Asks the user to confirm leaving the current sales channel, warning that cart items may be lost.
 * On confirm, performLogoff logs the client out, removes the client from the server cart when the
 * cart has one, clears the stored order form and sales channel, and sends the app to the splash
 * screen. A failed cart call re-enters performLogoff through cartReturn, and the shared tries
 * counter caps the run at three attempts.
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
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.saleschannel.utils.SalesChannelHelper;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

public class ConfirmExitSalesChannelDialog extends MibevelDialog {

    /**
     * Null when the dialog was built from a non-Activity context; only passed to the
     * loading-dialog helpers.
     */
    private final Activity activity;
    /**
     * Attempt counter for performLogoff; kept on the instance and never reset, so it spans every
     * retry made through cartReturn.
     */
    private int tries = 0;

    public ConfirmExitSalesChannelDialog(Context context) {
        super(context, Type.INFORMATION);

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }

        setTitle(R.string.label_really_want_change);
        setOkText(R.string.label_change);
        setCancelText(R.string.label_cancel);
        setDescription(R.string.you_may_lose_all_your_itens_in_cart);
        setDescriptionColor(R.color.red_alert);

        setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the confirmation before the logoff starts, so only the loading dialog
                // remains.
                dismiss();
                performLogoff();
            }
        });
    }

    private void performLogoff() {
        // Trace: the first call sees 0 and shows a plain loading dialog, the retries see 1 and 2
        // and show attempts 2 and 3 of 3, and a fourth call stops here with an error toast.
        if (tries >= 3) {
            MibevelBaseActivity.dissmissLoadingDialog(activity);
            Toast.makeText(getContext(), getContext().getString(R.string.error_message_unexpected), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tries++ == 0) {
            //Primeira tentativa, mostra dialog sem nenhuma mensagem.
            MibevelBaseActivity.showLoadingDialog(activity);
        } else {
            //Outra tentativa, mostra dialog com o numero da tentativa
            MibevelBaseActivity.showLoadingDialog(activity, getContext().getResources().getString(R.string.label_progress_dialog_wait_try, tries, 3));
        }

        // The cart is read before the client is logged out locally, and its client decides whether
        // the server must be called.
        Cart cart = getCartManager().getCart();

        ClientUtil.logoutClient(getContext());

        if (cart != null && cart.getClient() != null) {
            getCartClientManager().removeClient(cartReturn);
        } else {
            // The cart has no client, so no server call is needed and the redirect happens at
            // once.
            goToSplashScreen();
        }

        // Runs on every attempt in both branches, without waiting for the cart response.
        Methods.CleanOrderFormSP(getContext());
        SalesChannelHelper.clearSalesChannel(getContext());
    }

    /**
     * Ends a successful run: hides the loading dialog, clears both stored credit cards and
     * redirects to the splash screen.
     */
    private void goToSplashScreen() {
        MibevelBaseActivity.dissmissLoadingDialog(activity);
        CardController.getInstance().setCreditCard1(null);
        CardController.getInstance().setCreditCard2(null);
        RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN);
    }

    private final ServiceObserver<Cart> cartReturn = new ServiceObserver<Cart>(Cart.class) {
        @Override
        public void onSuccess(Cart cart) {
            goToSplashScreen();
        }

        @Override
        public void onError(@NonNull MibevelError mibevelError) {
            // Retries the whole logoff; performLogoff stops after the third attempt.
            performLogoff();
        }
    };

    private CartRepository getCartManager() {
        return CartRepository.Companion.getInstance(getContext());
    }

    private CartClientManager getCartClientManager() {
        return CartClientManager.Companion.getInstance(getContext());
    }

}
