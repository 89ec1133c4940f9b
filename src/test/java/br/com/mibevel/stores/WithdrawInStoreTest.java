package br.com.mibevel.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.StoreBackend;
import br.com.mibevel.AppTestBase;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.legacy.WithdrawInStoreActivity;

import kotlin.Pair;

/**
 * J38, up to the choice of the store: the checkout's "withdraw in store" entry opens the stores
 * where the seller's items can be picked up. (Setting the chosen one on the cart rests on the
 * cart's withdraw freights in the backend stand-in.)
 */
public class WithdrawInStoreTest extends AppTestBase {

    private StoreBackend backend;
    private AppHost host;
    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        backend = StoreBackend.start(0);
        host = new AppHost(backend, false);
        home = host.start(SplashScreen.class, null, HomeActivity.class, 60000);
        assertNotNull(home);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void withdrawEntryListsTheSellersPickupStores() {
        FreightBySeller seller = new Gson().fromJson("{\"SellerId\":\"1\",\"SellerName\":\"Loja\","
                + "\"AvailableFreights\":["
                + "{\"Id\":\"normal\",\"Description\":\"Normal\",\"Price\":12.5,\"Type\":0},"
                + "{\"Id\":\"centro\",\"Description\":\"Loja Centro\",\"Price\":0,\"Type\":2,\"Hidden\":true,\"PickupPointId\":\"11\"},"
                + "{\"Id\":\"copa\",\"Description\":\"Loja Copacabana\",\"Price\":5,\"Type\":2,\"Hidden\":true,\"PickupPointId\":\"12\","
                + "\"ReceiverName\":\"Ana\"}],"
                + "\"SelectedFreight\":{\"Id\":\"copa\",\"Type\":2,\"ReceiverName\":\"Ana\"},"
                + "\"CartItems\":[{\"SkuId\":\"100\"}]}", FreightBySeller.class);
        Freight entry = new Freight();
        entry.setType(Freight.Type.WITHDRAW_IN_STORE_BUTTON);

        RedirectController.INSTANCE.redirect(home, ModuleName.WITHDRAW_IN_STORE, new Pair<>(entry, seller));
        WithdrawInStoreActivity withdraw = host.runUntil(WithdrawInStoreActivity.class, 10000);

        String screen = host.describe(withdraw);
        assertTrue(screen, screen.contains("Retirar na loja") && screen.contains("Loja Centro - ") && screen.contains("Loja Copacabana - "));
        assertTrue(screen, !screen.contains("Normal"));
        ListView stores = withdraw.findViewById(R.id.withdraw_stores);
        assertEquals("the store already chosen", 1, stores.getCheckedItemPosition());
        assertEquals("Ana", ((TextView) withdraw.findViewById(R.id.withdraw_receiver_name)).getText().toString());

        stores.clearChoices();
        withdraw.findViewById(R.id.btn_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
