/*
 * The test builds a cart through CartService, with one item and a postal code, and saves each
 * reply in CartManager through call(). It then opens the withdraw screen with a
 * WITHDRAW_IN_STORE_BUTTON freight as its entry. Confirming with no store chosen must show an
 * error dialog. Choosing the second store and a receiver must close the screen and leave the
 * pickup freight "1-loja-12", with the receiver's name, on the cart's item.
 */
package br.com.mibevel.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.legacy.WithdrawInStoreActivity;

/**
 * The checkout's "withdraw in store" entry opens the stores where the cart's items can be
 * picked up; the one chosen, with its receiver, becomes the items' freight on the cart.
 */
public class WithdrawInStoreTest extends StartedAppTestBase {

    @Test
    public void withdrawEntryListsThePickupStoresAndTheChoiceGoesToTheCart() {
        CartItem item = new CartItem();
        item.setId("1001");
        item.setSkuId("10011");
        item.setSellerId("1");
        item.setQuantity(1);
        // The cart is saved in CartManager, and the withdraw screen reads it from there.
        Cart cart = call(c -> CartService.getInstance(home).addProduct(Collections.singletonList(item), c));
        ClientAddress address = new ClientAddress();
        // The address goes to the cart the product call answered, so its freights are worked out
        // for that postal code.
        address.setCartId(cart.getId());
        address.setPostalCode("01310-100");
        call(c -> CartService.getInstance(home).addAddress(address, c));
        Freight entry = new Freight();
        entry.setType(Freight.Type.WITHDRAW_IN_STORE_BUTTON);

        RedirectController.INSTANCE.redirect(home, ModuleName.WITHDRAW_IN_STORE, entry);
        WithdrawInStoreActivity withdraw = host.runUntil(WithdrawInStoreActivity.class, 10000);

        String screen = host.describe(withdraw);
        assertTrue(screen, screen.contains("Retirar na loja Centro - ") && screen.contains("Retirar na loja Copacabana - "));
        // Only pickups are listed; the normal delivery option is not shown.
        assertTrue(screen, !screen.contains("Entrega normal"));
        // No store chosen: the error dialog, nothing sent.
        withdraw.findViewById(R.id.btn_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();

        ListView stores = withdraw.findViewById(R.id.withdraw_stores);
        // Row 1 is the store whose freight id is "1-loja-12": seller 1, store 12.
        stores.setItemChecked(1, true);
        ((EditText) withdraw.findViewById(R.id.withdraw_receiver_name)).setText("Ana");
        ((EditText) withdraw.findViewById(R.id.withdraw_receiver_document)).setText("12345678909");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        // The run lets the freight request go out and its answer be saved before the checks.
        host.run(1500);

        assertTrue(withdraw.isFinishing());
        Cart saved = CartManager.INSTANCE.getCart();
        assertEquals("1-loja-12", saved.getItems().get(0).getSelectedFreightId());
        for (Freight freight : saved.getShipping().getAllFreights()) {
            // Only the chosen pickup freight must carry the receiver's name.
            if (freight.getId().equals("1-loja-12")) assertEquals("Ana", freight.getReceiverName());
        }
    }

    private interface Request {
        void send(CartCallback.CartReturn callback);
    }

    /** Sends the request as the app does and stores the cart it answers. */
    private Cart call(Request request) {
        // A one-slot array lets the anonymous callback hand the cart back, since it can only
        // capture final locals.
        final Cart[] reply = new Cart[1];
        request.send(new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart result) {
                CartManager.INSTANCE.saveCart(result);
                reply[0] = result;
            }

            @Override
            public void returnError(MibevelError error) {
                // A backend error fails the test at once with the backend's message.
                throw new AssertionError(error.getMessage());
            }
        });
        // The reply only comes while the host runs, so the host runs in 100-unit steps for up to
        // 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) host.run(100);
        assertNotNull(reply[0]);
        return reply[0];
    }
}
