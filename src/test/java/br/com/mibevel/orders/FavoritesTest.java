/*
 * Checks the favorite heart against the running store. A CheckBox bound to a product by
 * FavoriteCheckboxHelper toggles it in FavoriteManager. The favorites screen, reached through
 * RedirectController, shows the product and removes it. A product the store refuses is first
 * marked, then unmarked with a toast.
 */
package br.com.mibevel.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.base.FavoriteActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.favorite.FavoriteCheckboxHelper;
import br.com.mibevel.favorite.FavoriteManager;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.redirect.RedirectController;

/** The heart adds a product to the favorites, whose list shows it and removes it. */
public class FavoritesTest extends StartedAppTestBase {

    /**
     * The heart is a bare CheckBox created on the home screen and bound by the helper; it sits in
     * no layout.
     */
    private CheckBox heart(Product product) {
        CheckBox heart = new CheckBox(home);
        FavoriteCheckboxHelper.init(home, heart, product);
        return heart;
    }

    @Test
    public void heartAddsTheProductToTheListWhereItIsRemoved() {
        // Id 1001 is a product the store accepts, so the favorite stays.
        Product coffee = new Gson().fromJson("{\"Id\":\"1001\",\"RealId\":\"1001\",\"Name\":\"Café Torrado e Moído 500 g\"}", Product.class);
        CheckBox heart = heart(coffee);
        assertFalse(heart.isChecked());
        heart.performClick();
        // Gives the app a second to save the favorite before the manager is asked.
        host.run(1000);
        assertTrue(FavoriteManager.has(home, coffee));

        RedirectController.redirect(home, ModuleName.FAVORITES);
        FavoriteActivity favorites = host.runUntil(FavoriteActivity.class, 10000);
        String screen = OrdersTest.waitFor(host, favorites, "Café Torrado e Moído 500 g");
        assertTrue(screen, screen.contains("Café Torrado e Moído 500 g"));

        RecyclerView list = favorites.findViewById(R.id.favorites_list);
        // The only favorite is the list's first child, and its remove button empties the list.
        list.getChildAt(0).findViewById(R.id.adapter_favorite_remove).performClick();
        screen = OrdersTest.waitFor(host, favorites, "Você ainda não tem favoritos");
        assertTrue(screen, screen.contains("Você ainda não tem favoritos"));
        assertFalse(FavoriteManager.has(home, coffee));
    }

    @Test
    public void aFavoriteTheStoreRefusesIsUndone() {
        Product unknown = new Gson().fromJson("{\"Id\":\"9999\",\"RealId\":\"9999\",\"Name\":\"Produto antigo\"}", Product.class);
        CheckBox heart = heart(unknown);
        heart.performClick();
        // The product counts as a favorite at once, before the store answers.
        assertTrue(FavoriteManager.has(home, unknown));
        // Polls up to 10 s, 100 runs of 100 ms, for the store's refusal to uncheck the heart.
        for (int i = 0; i < 100 && heart.isChecked(); i++) host.run(100);

        assertFalse(heart.isChecked());
        assertFalse(FavoriteManager.has(home, unknown));
        assertEquals("Produto não encontrado.", ShadowToast.getTextOfLatestToast());
    }
}
