/*
 * Drives the magazine module through the started app. Each test opens the issue list by following
 * a redirect of type 16, or by starting the list screen directly, then waits on the shared host.
 * The first test checks the grid's filters, a sort from the options menu, and opening an issue in
 * the reader. The other two stop the backend: one checks that a list shown before comes back, the
 * other that sorting with no list loaded keeps the screen open.
 */
package br.com.mibevel.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.mibevel.StartedAppTestBase;
import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.MagazineActivity;
import br.com.mibevel.store.polishop.magazine.MainActivityMagazine;
import br.com.mibevel.store.polishop.magazine.MainActivityMagazineFragment;

/** The magazine module lists the issues, filters and sorts them, and opens an issue's pages. */
public class MagazineTest extends StartedAppTestBase {

    /**
     * Runs before every test of this class, so each screen opens with the write permission already
     * granted.
     */
    @Before
    public void allowStorage() {
        // The person has allowed the app to write to the storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listsFiltersAndReadsAnIssue() {
        MainActivityMagazine list = openMagazines();
        String screen = host.describe(list);
        // All three issues must be on screen before any filter is applied.
        assertTrue(screen, screen.contains("Edição 12 - Cozinha") && screen.contains("Edição 13 - Verão") && screen.contains("Edição 14 - Casa Verde"));

        // The grid is the fragment in the list's container, and its root view is the RecyclerView;
        // the adapter's count is how many covers pass the current filter.
        MainActivityMagazineFragment grid = (MainActivityMagazineFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView covers = (RecyclerView) grid.getView();
        // Only one of the three issues is in this category.
        grid.filterByCategory("Moda");
        assertEquals(1, covers.getAdapter().getItemCount());
        // The issue's name is matched as typed, the tags whatever their case and spaces.
        grid.filterByText("casa");
        // Lowercase "casa" is not in the name "Edição 14 - Casa Verde" as typed, and no issue's
        // tags hold it, so no cover is left.
        assertEquals(0, covers.getAdapter().getItemCount());
        grid.filterByText("Casa");
        assertEquals(1, covers.getAdapter().getItemCount());
        // " VERDE " does not match the name as typed, so the one cover it finds comes through a
        // tag, trimmed and compared without case.
        grid.filterByText(" VERDE ");
        assertEquals(1, covers.getAdapter().getItemCount());
        // An empty text brings back all three covers, so the category chosen before no longer
        // applies either.
        grid.filterByText("");
        assertEquals(3, covers.getAdapter().getItemCount());
        // The run after the menu click lets the list reorder before "Edição 13" is checked to come
        // before "Edição 14".
        shadowOf(list).clickMenuItem(R.id.action_more_visited);
        host.run(300);
        assertTrue(host.describe(list), host.describe(list).indexOf("Edição 13") < host.describe(list).indexOf("Edição 14"));

        // After this sort, position 2 holds "Edição 12 - Cozinha", as the reader's checks below
        // show; the row must be laid out for its holder to be found.
        covers.findViewHolderForAdapterPosition(2).itemView.performClick();
        MagazineActivity reader = host.runUntil(MagazineActivity.class, 10000);
        assertNotNull(reader);
        host.run(1000);
        String issue = host.describe(reader);
        assertTrue(issue, issue.contains("Edição 12 - Cozinha") && issue.contains("01/11/2026 - 30/11/2026"));
        ViewPager pages = reader.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
    }

    @Test
    public void withoutTheMagazineHostTheListComesFromTheCache() {
        // This first opening, with the backend running, is what fills the cache the second opening
        // relies on.
        MainActivityMagazine list = openMagazines();
        list.finish();
        host.run(300);
        backend.stop();

        list = openMagazines();

        assertNotNull("the cached list was not shown", list);
        assertTrue(host.describe(list), host.describe(list).contains("Edição 13 - Verão"));
        assertFalse(host.describe(list), host.describe(list).contains("Erro de conexão"));
    }

    @Test
    public void sortingBeforeTheListArrivesKeepsTheScreen() {
        // No magazine host and nothing cached: the grid's list never arrives.
        backend.stop();
        ArrayList<String> categories = new ArrayList<>();
        categories.add(home.getString(R.string.all));
        MainActivityMagazine.start(home, categories);
        MainActivityMagazine list = host.runUntil(MainActivityMagazine.class, 10000);
        assertNotNull(list);

        // Two sorts in a row while the list has not arrived; the screen must survive both.
        shadowOf(list).clickMenuItem(R.id.action_more_visited);
        shadowOf(list).clickMenuItem(R.id.action_more_recent);
        host.run(300);

        assertFalse(list.isFinishing());
    }

    /**
     * Follows the redirect that opens the magazine list, waits for the screen, then gives it a
     * second to load the issues before any check.
     */
    private MainActivityMagazine openMagazines() {
        assertTrue(Screens.follow(host, "{\"Type\":16}"));
        MainActivityMagazine list = host.runUntil(MainActivityMagazine.class, 10000);
        assertNotNull(list);
        host.run(1000);
        return list;
    }
}
