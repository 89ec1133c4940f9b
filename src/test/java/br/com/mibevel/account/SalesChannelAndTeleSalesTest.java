/*
 * Tests how a session gets its store context, either from a chosen sales channel or from a
 * telesales operator with a seller code. The channel tests write the channel list into the store
 * settings as JSON parsed by Gson, then pick channels by their visible names. A choice is checked
 * in two places: the service config that applies it and the helper that keeps it. The two differ
 * while a login is still due. The telesales test checks a wrong password by its toast, and a right
 * one by the credentials stored once a seller is chosen.
 */
package br.com.mibevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.LoginSaleChannelActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.SalesChannelListActivity;
import br.com.mibevel.base.SalesChannelStartActivity;
import br.com.mibevel.base.TeleSalesLogin;
import br.com.mibevel.base.TeleSalesSellerSelect;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.utils.SalesChannelHelper;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.base.MyLocation;

/** Choose the sales channel; telesales operator login. */
public class SalesChannelAndTeleSalesTest extends AccountTestBase {

    @Test
    public void chosenChannelIsKeptUnlessItNeedsALogin() {
        // Both channels share a host; in this test the one with Type 1 is the one that asks for a
        // login, and Tab decides which tab each channel is listed under.
        setting("SalesChannelType", object("{\"SalesChannels\":["
                + "{\"Name\":\"Loja Centro\",\"Host\":\"api.store.example\",\"Channel\":\"centro\",\"Type\":0,\"Tab\":\"Lojas\"},"
                + "{\"Name\":\"Atacado\",\"Host\":\"api.store.example\",\"Channel\":\"atacado\",\"Type\":1,\"Tab\":\"Empresas\"}]}"));
        setting("SalesChannelConfig", object("{\"Title\":\"Onde você compra?\",\"Button\":\"Escolher loja\"}"));

        // Started with an empty intent, the controller must lead to the start screen built from
        // SalesChannelConfig, whose button label is what the test clicks next.
        SalesChannelController.INSTANCE.openSalesChannel(host.current(), new Intent());
        SalesChannelStartActivity start = host.runUntil(SalesChannelStartActivity.class, 30000);
        assertNotNull(host.describe(host.current()), start);
        clickText("Escolher loja");
        SalesChannelListActivity list = host.runUntil(SalesChannelListActivity.class, 30000);
        assertNotNull(list);

        // A channel for clients only applies at once but is saved only after the login.
        clickText("Atacado");
        // Picking the channel that needs a login applies it to the service config at once, but the
        // helper holds nothing until that login is done.
        assertNotNull(host.runUntil(LoginSaleChannelActivity.class, 30000));
        assertEquals("atacado", MibevelServiceConfig.getSalesChannel().getChannel());
        assertNull(SalesChannelHelper.getSalesChannel(list));
        // Leaving the login unfinished brings the list back, where the channel of Type 0 is picked
        // next.
        host.current().finish();

        clickText("Loja Centro");
        assertNotNull(host.runUntil(HomeActivity.class, 30000));
        // A channel of Type 0 leads straight home and is now kept by the helper.
        assertEquals("centro", SalesChannelHelper.getSalesChannel(list).getChannel());
    }

    @Test
    public void aLateLocationFixKeepsOneTabPerGroup() throws Exception {
        setting("SalesChannelType", object("{\"SalesChannels\":["
                + "{\"Name\":\"Loja Centro\",\"Host\":\"api.store.example\",\"Channel\":\"centro\",\"Type\":0,\"Tab\":\"Lojas\"},"
                + "{\"Name\":\"Atacado\",\"Host\":\"api.store.example\",\"Channel\":\"atacado\",\"Type\":0,\"Tab\":\"Empresas\"}]}"));
        // Granted up front so the list can wait for a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        host.current().startActivity(new Intent(host.current(), SalesChannelListActivity.class));
        SalesChannelListActivity list = host.runUntil(SalesChannelListActivity.class, 30000);
        // No fix within 10 s: the channels are listed without distances; then the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Idling 11 s passes the 10 s limit, so the list was already built without distances when
        // this fix is set.
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(-22.9700);
        device.setLongitude(-43.1850);
        try {
            MyLocation.INSTANCE.setLocation(device);
            host.run(300);

            // Two groups, Lojas and Empresas, mean two tabs; the rebuild on the late fix must not
            // add a second tab for either.
            assertEquals(2, ((TabLayout) list.findViewById(R.id.sales_channel_list_tabs)).getTabCount());
        } finally {
            // The location is a static field of MyLocation, so it is cleared by reflection even
            // when the check fails, keeping this fix out of later tests.
            Field location = MyLocation.class.getDeclaredField("location");
            location.setAccessible(true);
            location.set(null, null);
        }
    }

    @Test
    public void operatorLogsInThenPicksTheSeller() {
        host.current().startActivity(new Intent(host.current(), TeleSalesLogin.class));
        TeleSalesLogin login = host.runUntil(TeleSalesLogin.class, 30000);
        type(login, R.id.username, "operador@store.example");
        type(login, R.id.password, "tele12");
        click(login, R.id.telesales_login_btn);
        // A password one character short is refused with this toast.
        assertEquals("Usuário ou senha de televendas incorretos.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "tele123");
        click(login, R.id.telesales_login_btn);
        TeleSalesSellerSelect seller = host.runUntil(TeleSalesSellerSelect.class, 30000);
        assertNotNull(seller);
        // The seller code field is taken as the first EditText in the seller screen's view tree.
        EditText code = findFirstEditText(seller.getWindow().getDecorView());
        code.setText("vend-07");
        clickText("Continuar");

        assertNotNull(host.runUntil(HomeActivity.class, 30000));
        // The seller code is kept as the credentials' UTM value, next to the operator's e-mail.
        assertEquals("vend-07", MibevelServiceConfig.getTeleSalesCredentials().getUtm());
        assertEquals("operador@store.example", MibevelServiceConfig.getTeleSalesCredentials().getEmail());
    }

    /** A JSON object as Gson reads it from the store preference. */
    private static Object object(String json) {
        // Gson turns a JSON object into its generic maps and lists with every number as a Double,
        // so a Type of 0 becomes 0.0.
        return new Gson().fromJson(json, Object.class);
    }

    /**
     * Pre-order depth-first search: the view itself first, then each child in order, returning the
     * first EditText found.
     */
    private static EditText findFirstEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findFirstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        // Null when the subtree holds no EditText; the caller then fails on its first use of the
        // field.
        return null;
    }
}
