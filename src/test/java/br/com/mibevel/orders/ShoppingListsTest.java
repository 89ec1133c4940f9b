/*
 * Tests the shopping-list module against the running backend. Its add-to-list object comes from
 * Controller.createObjectJava, and its screen is reached through RedirectController.
 * openListChoice logs in with the orders' client token and asks to add the juice, which opens the
 * list choice dialog on home; tests then pick a list or try a name that is already taken. The
 * managed-list test changes a quantity, removes a product, reopens the screen to see what the
 * store kept, and sends the list to CartManager's cart. The last test covers a guest and a store
 * whose list type is None.
 */
package br.com.mibevel.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.ShoppingListsActivity;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ConfigurationItem;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

/** A product goes into a chosen shopping list; the lists screen changes and removes its products. */
public class ShoppingListsTest extends StartedAppTestBase {

    /**
     * The juice as Gson reads it: one SKU, 10031, with a single seller price and one image, enough
     * to add it to a list and to the cart.
     */
    private static final String JUICE = "{\"Id\":\"1003\",\"RealId\":\"1003\",\"Name\":\"Suco de Uva Integral 1 L\","
            + "\"ProductName\":\"Suco de Uva Integral 1 L\",\"Skus\":[{\"Id\":\"10031\",\"Sellers\":[{\"Id\":\"1\",\"Price\":14.9}],"
            + "\"Images\":[{\"ImageUrl\":\"http://img.store.example/produtos/1003.jpg\"}]}]}";

    /** The store's configuration as a store without lists sends it (the stand-in's has Organomix lists). */
    private static void useNoLists() {
        // Adds a shoppingListType entry with the value None to the cached store preference and
        // applies it through StoreConfig, so later checks of the list type see it.
        StorePreference preference = new Cache().getStorePreference();
        ConfigurationItem type = new ConfigurationItem();
        type.setKey("shoppingListType");
        type.setValue("None");
        preference.getConfiguration().add(type);
        StoreConfig.INSTANCE.updateConfig(preference);
    }

    private static ShoppingListAddProductInterface addToList() {
        // The module object is created by name through the controller and cast to the interface
        // these tests call.
        return (ShoppingListAddProductInterface) Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList", null);
    }

    /** The row showing the text, once the app shows it (at most 10 s). */
    private View rowWithText(RecyclerView list, String text) {
        // Up to 100 passes of 100 ms, 10 s in all. Only the children laid out at the time are
        // searched, so a row scrolled off the screen is never found.
        for (int wait = 0; wait < 100; wait++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            host.run(100);
        }
        // Fails the test with the missing text instead of returning null.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Walks the view tree depth first and matches the whole text exactly, whether the view is
     * shown or not.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A logged client asks to add the juice to a list: the list choice it opens. */
    private DialogFragment openListChoice() {
        OrdersTest.logIn(OrdersTest.TOKEN);
        Product juice = new Gson().fromJson(JUICE, Product.class);

        // Asks for one unit of the juice's first SKU from home; for a logged-in client this opens
        // the dialog that is then found by its tag.
        addToList().doAddProduct(home, juice, juice.Skus.get(0), 1);
        host.run(500);
        // Null if nothing under the tag "shoplist" has been added yet; the cast fails if some
        // other kind of fragment holds that tag.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("shoplist");
        return dialog;
    }

    @Test
    public void productGoesIntoAChosenListWhichIsThenManaged() {
        DialogFragment dialog = openListChoice();
        RecyclerView choices = ((SuperRecyclerView) dialog.getView().findViewById(R.id.dialog_choose_shopping_list_recycler)).getRecyclerView();
        View add = dialog.getView().findViewById(R.id.dialog_choose_shopping_list_add);
        // The add button stays disabled until a list is checked.
        assertFalse(add.isEnabled());
        rowWithText(choices, "Café da manhã").findViewById(R.id.adapter_choose_shopping_list_check).performClick();
        add.performClick();
        // Waits up to 10 s for the toast confirming the addition.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) host.run(100);
        assertEquals("Produto adicionado à lista!", ShadowToast.getTextOfLatestToast());

        RedirectController.redirect(home, ModuleName.SHOPPING_LIST);
        ShoppingListsActivity lists = host.runUntil(ShoppingListsActivity.class, 10000);
        // The screen is awaited until some list reads "4 produtos", which shows the lists have
        // loaded.
        String screen = OrdersTest.waitFor(host, lists, "4 produtos");
        assertTrue(screen, screen.contains("4 produtos"));
        RecyclerView rows = lists.findViewById(R.id.shopping_lists_list);
        // Clicking the list's row brings its products into the same RecyclerView, where the rows
        // below are found.
        rowWithText(rows, "Café da manhã").performClick();
        rowWithText(rows, "Suco de Uva Integral 1 L").findViewById(R.id.adapter_shopping_list_product_plus).performClick();
        // One plus click takes the juice from 1 unit to 2.
        assertEquals("2", quantityOf(rows, "Suco de Uva Integral 1 L", "2"));
        rowWithText(rows, "Café Torrado e Moído 500 g").findViewById(R.id.adapter_shopping_list_product_remove).performClick();
        // Waits up to 10 s for the removed coffee to leave the screen.
        for (int i = 0; i < 100 && host.describe(lists).contains("Café Torrado e Moído 500 g"); i++) host.run(100);
        assertFalse(host.describe(lists), host.describe(lists).contains("Café Torrado e Moído 500 g"));

        // Opened again, the list shows what the store kept.
        lists.finish();
        RedirectController.redirect(home, ModuleName.SHOPPING_LIST);
        lists = host.runUntil(ShoppingListsActivity.class, 10000);
        rows = lists.findViewById(R.id.shopping_lists_list);
        rowWithText(rows, "Café da manhã").performClick();
        // Both changes survive the reopening: the juice is still at 2 and the coffee is gone.
        assertEquals("2", quantityOf(rows, "Suco de Uva Integral 1 L", "2"));
        assertFalse(host.describe(lists), host.describe(lists).contains("Café Torrado e Moído 500 g"));

        // The list goes to the cart, each product with its units.
        lists.findViewById(R.id.shopping_lists_send_to_cart).performClick();
        Cart cart = null;
        // Polls for up to 10 s until the cart exists and holds items.
        for (int i = 0; i < 100 && (cart == null || cart.getItems().isEmpty()); i++) {
            host.run(100);
            cart = CartManager.INSTANCE.getCart();
        }
        // Two products are left in the list, and each reaches the cart with its 2 units.
        assertEquals(2, cart.getItems().size());
        for (CartItem item : cart.getItems()) assertEquals(item.getName(), 2, item.getQuantity());
    }

    @Test
    public void aListNameAlreadyTakenIsToldAndFreesTheDialog() {
        DialogFragment dialog = openListChoice();
        RecyclerView choices = ((SuperRecyclerView) dialog.getView().findViewById(R.id.dialog_choose_shopping_list_recycler)).getRecyclerView();
        // Waits for the existing list to show, which also means the new-name row is bound before
        // its field is filled.
        rowWithText(choices, "Café da manhã");
        ((TextView) choices.findViewById(R.id.adapter_choose_shopping_list_new_name)).setText("Café da manhã");
        // Asks to create a list with the name of one that already exists.
        choices.findViewById(R.id.adapter_choose_shopping_list_new_create).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) host.run(100);

        assertEquals("Já existe uma lista com este nome.", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog's loading indicator is hidden again, so the dialog can be
        // used.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_choose_shopping_list_loading).getVisibility());
    }

    /** The quantity shown on the product's row, once it reads {@code expected} (at most 10 s). */
    private String quantityOf(RecyclerView rows, String product, String expected) {
        TextView quantity = rowWithText(rows, product).findViewById(R.id.adapter_shopping_list_product_quantity);
        // The row is looked up again on every pass, because a rebind may show the product in a
        // different view.
        for (int i = 0; i < 100 && !expected.contentEquals(quantity.getText()); i++) {
            host.run(100);
            quantity = rowWithText(rows, product).findViewById(R.id.adapter_shopping_list_product_quantity);
        }
        // Gives back the last text read, so a timeout shows up as a failed equality with the
        // expected value.
        return quantity.getText().toString();
    }

    @Test
    public void listsNeedTheOrganomixTypeAndALoggedClient() {
        ClientUtils.logout();
        final boolean[] ran = {false};
        // For a guest the action must not run; a login dialog opens in its place.
        addToList().doIfCanAddProduct(home, () -> {
            ran[0] = true;
            // The Kotlin function type this call takes expects Unit as its result.
            return kotlin.Unit.INSTANCE;
        });
        host.run(500);
        assertFalse(ran[0]);
        MibevelDialog login = (MibevelDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals("Login necessário", login.getTitle());
        login.dismiss();

        // A guest's lists screen asks for the log-in and offers no new list.
        RedirectController.redirect(home, ModuleName.SHOPPING_LIST);
        ShoppingListsActivity guest = host.runUntil(ShoppingListsActivity.class, 10000);
        assertTrue(host.describe(guest), host.describe(guest).contains("Entre na sua conta para ver suas listas"));
        // A guest is not shown the button for a new list.
        assertFalse(guest.findViewById(R.id.shopping_lists_new).isShown());
        guest.finish();
        host.run(200);

        // With the list type None, the add object reports itself disabled, and the redirect to the
        // lists screen leaves home as the current screen.
        useNoLists();
        assertFalse(addToList().isEnabled());
        RedirectController.redirect(home, ModuleName.SHOPPING_LIST);
        host.run(500);
        assertTrue(host.current() instanceof HomeActivity);
    }
}
