/*
 * Checks paging on the all-ratings screen. The screen opens from the product page with 5 ratings,
 * and each onMoreAsked call, as a scroll would make, asks the backend for the next page. An empty
 * page ends paging, while a failed page leaves the list unchanged and is asked for again on the
 * next call. ProductRatingAdapter.PAGE is read through the class, so its value reflects every call
 * made so far.
 */
package br.com.mibevel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;

import backend.StoreBackend;
import br.com.mibevel.R;
import br.com.mibevel.base.ProductRatingsActivity;
import br.com.mibevel.base.adapter.ProductRatingAdapter;
import br.com.mibevel.store.polishop.product.PolishopProductActivity;

/** All the ratings of a product, page after page until an empty page. */
public class ProductRatingsTest extends ProductTestBase {

    @Test
    public void readAllRatingsPageByPage() {
        PolishopProductActivity page = openProduct("2001", "Camiseta Básica Algodão");
        waitFor(page, "Ver todas as avaliações", 10000);
        click(page, "Ver todas as avaliações");

        ProductRatingsActivity ratings = host.runUntil(ProductRatingsActivity.class, 10000);
        assertNotNull(ratings);
        SuperRecyclerView list = ratings.findViewById(R.id.product_rating_view);
        assertEquals(5, list.getAdapter().getItemCount());

        // The arguments follow SuperRecyclerView's more-listener: 5 items in all, 1 item before
        // the end and the last visible position 4. The next page holds 2 ratings, so the count
        // goes from 5 to 7.
        ratings.onMoreAsked(5, 1, 4);
        host.run(1500);
        assertEquals(7, list.getAdapter().getItemCount());

        // Page 2 is empty: it ends the list, and later scrolls ask for nothing more.
        ratings.onMoreAsked(7, 1, 6);
        host.run(1500);
        // Asking again after the empty page must fetch nothing: the count stays at 7 and PAGE
        // stays at 2.
        ratings.onMoreAsked(7, 1, 6);
        host.run(1500);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(2, ProductRatingAdapter.PAGE);
    }

    @Test
    public void aPageThatFailedLoadsOnTheNextScroll() throws Exception {
        PolishopProductActivity page = openProduct("2001", "Camiseta Básica Algodão");
        waitFor(page, "Ver todas as avaliações", 10000);
        click(page, "Ver todas as avaliações");
        ProductRatingsActivity ratings = host.runUntil(ProductRatingsActivity.class, 10000);
        SuperRecyclerView list = ratings.findViewById(R.id.product_rating_view);

        // Offline, the next page fails; once back online, the next scroll loads it.
        int port = backend.port();
        // The port is saved before stopping so the backend can come back at the same address the
        // app already uses. Meanwhile the page request fails.
        backend.stop();
        ratings.onMoreAsked(5, 1, 4);
        host.run(1500);
        assertEquals(5, list.getAdapter().getItemCount());

        // After the restart on the saved port the same page is asked for again, and 5 to 7 shows
        // the failed attempt did not move paging forward.
        backend = StoreBackend.start(port);
        ratings.onMoreAsked(5, 1, 4);
        host.run(1500);
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
