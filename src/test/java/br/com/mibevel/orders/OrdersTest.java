/*
 * Tests the order history, an order's detail and its bank slip. The client is signed in either
 * through AccountTestBase's loggedIn or directly with logIn. Screens are opened by
 * RedirectController and awaited with waitFor, which polls the host's description of the activity.
 * The first test saves the slip to external storage and checks that it is a PDF. The second
 * compares a guest's list with the client's rows, and the third opens orders by id, including an
 * unknown one.
 */
package br.com.mibevel.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import br.com.mibevel.account.AccountTestBase;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity;
import br.com.mibevel.orders.presentation.list.OrderListActivity;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.utils.base.ClientUtils;

/** The orders of the client logged in (Maria), an order's detail and its bank slip. */
public class OrdersTest extends AccountTestBase {

    /** Maria's, the client of the orders and shopping lists in backend/orders.json. */
    static final String TOKEN = "tk-maria";

    /** Runs the app until the screen shows the text (at most 10 s), and gives the screen's description. */
    static String waitFor(AppHost host, Activity activity, String text) {
        // Each pass runs the app for 100 ms, so 100 passes make the 10 s limit. The description is
        // taken once more for the result, so if the wait ran out the caller's assertion shows the
        // whole screen.
        for (int i = 0; i < 100 && !host.describe(activity).contains(text); i++) host.run(100);
        return host.describe(activity);
    }

    /**
     * Saves a client that has only a token, so the app acts as logged in without the login screen;
     * ShoppingListsTest uses it with TOKEN.
     */
    static void logIn(String token) {
        ClientData client = new ClientData();
        client.setToken(token);
        ClientUtils.save(client);
    }

    @Test
    public void orderHistoryOpensAnOrderAndDownloadsItsBankSlip() throws Exception {
        loggedIn("maria.souza@mail.example", "senha123");
        RedirectController.redirect(home, ModuleName.ORDER_LIST);
        OrderListActivity list = host.runUntil(OrderListActivity.class, 10000);
        String orders = waitFor(host, list, "Pedido 5001");
        assertTrue(orders, orders.contains("Pedido 5001") && orders.contains("Faturado"));
        RecyclerView rows = list.findViewById(R.id.order_list_list);
        // The client has two orders, and the first row is order 5001.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        OrderDetailActivity detail = host.runUntil(OrderDetailActivity.class, 10000);
        String order = host.describe(detail);
        assertTrue(order, order.contains("Pedido 5001") && order.contains("Café Torrado e Moído 500 g"));
        RecyclerView detailRows = detail.findViewById(R.id.order_detail_list);
        // The total and the slip button are at the end of the detail list, so it is scrolled there
        // before their text is awaited.
        detailRows.scrollToPosition(detailRows.getAdapter().getItemCount() - 1);
        order = waitFor(host, detail, "R$ 66,19");
        assertTrue(order, order.contains("Imprimir boleto") && order.contains("R$ 66,19"));

        // Both storage permissions are granted just before the download, which writes to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.order_detail_bank_slip_button).performClick();
        // The file is named after the order number: order 5001 gives 5001.pdf.
        File slip = new File(Environment.getExternalStorageDirectory(), "mobfiqpdf/5001.pdf");
        // Polls up to 5 s, 50 runs of 100 ms, for the file to appear.
        for (int i = 0; i < 50 && !slip.exists(); i++) host.run(100);
        assertTrue("the bank slip was not saved", slip.exists());
        // Only the content's first four bytes are checked, against the PDF header "%PDF".
        assertTrue(new String(Files.readAllBytes(slip.toPath()), "US-ASCII").startsWith("%PDF"));
    }

    @Test
    public void listNeedsAClientAndOffersTheSlipOnlyOnOpenBankSlipOrders() {
        // The logout makes the list show the guest's invitation to log in.
        ClientUtils.logout();
        RedirectController.redirect(home, ModuleName.ORDER_LIST);
        OrderListActivity list = host.runUntil(OrderListActivity.class, 10000);
        String screen = waitFor(host, list, "Entre na sua conta para ver seus pedidos");
        assertTrue(screen, screen.contains("Entre na sua conta para ver seus pedidos"));
        list.finish();

        loggedIn("maria.souza@mail.example", "senha123");
        RedirectController.redirect(home, ModuleName.ORDER_LIST);
        list = host.runUntil(OrderListActivity.class, 10000);
        waitFor(host, list, "Pedido 5001");
        RecyclerView rows = list.findViewById(R.id.order_list_list);
        // Rows are bound through the adapter rather than read from the screen. Row 0 is the open
        // bank-slip order and row 1 the canceled one.
        View open = row(rows, 0);
        View canceled = row(rows, 1);
        assertEquals(View.VISIBLE, open.findViewById(R.id.print_invoice).getVisibility());
        assertEquals("BR123456789BR", ((TextView) open.findViewById(R.id.tracking_number)).getText().toString());
        // A canceled order hides the print button and shows its status in the red alert color.
        assertEquals(View.GONE, canceled.findViewById(R.id.print_invoice).getVisibility());
        assertEquals(list.getResources().getColor(R.color.red_alert),
                ((TextView) canceled.findViewById(R.id.orders_list_row_status)).getCurrentTextColor());
    }

    /** The row of that position as the list's adapter binds it (rows below the screen are not laid out). */
    private static View row(RecyclerView rows, int position) {
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A fresh holder of the position's view type is created and bound as the list would do it.
        // Its views hold the bound data without being attached to the RecyclerView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void orderOpenedByIdIsFetchedAndAnUnknownIdReportsTheError() {
        // Id 5002 is a canceled order, so its detail offers no slip.
        RedirectController.redirect(home, ModuleName.ORDER, (Object) 5002);
        OrderDetailActivity detail = host.runUntil(OrderDetailActivity.class, 10000);
        String order = waitFor(host, detail, "Suco de Uva Integral 1 L");
        assertTrue(order, order.contains("Pedido 5002") && order.contains("Cancelado") && order.contains("Suco de Uva Integral 1 L"));
        assertFalse(order, order.contains("Imprimir boleto"));
        detail.finish();

        RedirectController.redirect(home, ModuleName.ORDER, (Object) 9999);
        detail = host.runUntil(OrderDetailActivity.class, 10000);
        // Waits up to 10 s for the toast that names the unknown id 9999.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) host.run(100);
        assertEquals("Pedido não encontrado: 9999", ShadowToast.getTextOfLatestToast());
        // The buy-again button stays on screen; with no order loaded it adds nothing.
        detail.findViewById(R.id.order_detail_buy_again).performClick();
        host.run(300);
        // The screen is still open after the click.
        assertFalse(detail.isFinishing());
    }
}
