/*
 * Hosts the magazine cover grid under a toolbar with search, sort and category menus, and routes
 * every choice to the grid fragment. The category list comes in through the launching Intent and
 * fills the category submenu. Choosing a sort resets the category selection to its first entry,
 * and choosing a category resets the sort. A submitted search resets both. Back closes an open
 * search before it leaves the activity.
 */
package br.com.mibevel.store.polishop.magazine;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import br.com.mibevel.store.R;

import java.util.ArrayList;

public class MainActivityMagazine extends AppCompatActivity {
    private static final String CATEGORIES = "CATEGORIES";
    private Menu mMenu;
    private SearchView mSearchView;
    private MainActivityMagazineFragment mMainActivityMagazineFragment;
    private ArrayList<String> mCategoriesList;

    /**
     * The calling activity is finished before the new one starts, so Back from here does not
     * return to it.
     */
    public static void start(Activity activity, ArrayList<String> categories) {
        Intent intent = new Intent(activity, MainActivityMagazine.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(CATEGORIES, categories);
        intent.putExtras(bundle);
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_revsita);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.logo);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mMainActivityMagazineFragment = (MainActivityMagazineFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem mMenuSearch = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mMenuSearch.getActionView();
        // Registers the search view with the activity's searchable configuration from
        // SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchView.setQueryHint(getString(R.string.search_title));
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search passes an empty query, which restores the full list in the
                // fragment.
                mMainActivityMagazineFragment.filterByText("");
                return false;
            }
        });
        configCategoriesMenu(menu);
        mMenu = menu;
        return true;
    }

    /**
     * Assumes the menu's third item holds the category submenu and that the Intent carries the
     * CATEGORIES extra. Null entries are skipped, and order counts only added items, so [all,
     * null, A] gives "all" order 0 and A order 1. The group is checkable and exclusive, so only
     * one category shows as checked; the first is checked at start.
     */
    private void configCategoriesMenu(Menu menu) {
        mCategoriesList = getIntent().getExtras().getStringArrayList(CATEGORIES);
        int index = 0;
        final MenuItem categoryMenuItem = menu.getItem(2);
        SubMenu subMenu = categoryMenuItem.getSubMenu();
        for (String category : mCategoriesList) {
            if (category != null) {
                subMenu.add(R.id.group_categories, 0, index++, category);
            }
        }
        subMenu.setGroupCheckable(R.id.group_categories, true, true);
        subMenu.getItem(0).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // finish() does not return, so the checks below still run for the home item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }


        if (id == R.id.action_more_recent) {
            item.setChecked(true);
            mMainActivityMagazineFragment.sortByDate();
            setCategoryMenuToDefault();
        } else if (id == R.id.action_more_visited) {
            item.setChecked(true);
            mMainActivityMagazineFragment.sortByVisits();
            setCategoryMenuToDefault();
        } else {
            try {
                String category = item.getTitle().toString();
                if (mCategoriesList.contains(category)) {
                    mMainActivityMagazineFragment.filterByCategory(category);
                    item.setChecked(true);
                    setSortMenuToDefault();
                }
            } catch (Exception ex) {
                Log.e("REVISTA_POLISHOP", "Category filter failed", ex);
            }
        }
        // The superclass result is returned whatever branch ran, so no item is reported as handled
        // here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both resets assume the second menu item holds the sort submenu and the third the category
     * submenu, each with its default in first place.
     */
    private void setSortMenuToDefault() {
        mMenu.getItem(1).getSubMenu().getItem(0).setChecked(true);
    }

    private void setCategoryMenuToDefault() {
        mMenu.getItem(2).getSubMenu().getItem(0).setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // An open, non-iconified search view takes the first Back press.
        if (!mSearchView.isIconified()) {
            closeSearchView();
        } else {
            super.onBackPressed();
        }
    }

    private void closeSearchView() {
        MenuItem searchItem = mMenu.findItem(R.id.action_search);
        SearchView searchViewAndroidActionBar = (SearchView) searchItem.getActionView();
        mMainActivityMagazineFragment.filterByText("");
        MenuItemCompat.collapseActionView(searchItem);
        // The query is cleared before setIconified(true) so the view collapses empty.
        searchViewAndroidActionBar.setQuery("", false);
        searchViewAndroidActionBar.setIconified(true);
    }


    private final SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The null check guards a submit that arrives before onCreate has found the fragment.
            if (mMainActivityMagazineFragment != null) {
                mMainActivityMagazineFragment.filterByText(query);
                setSortMenuToDefault();
                setCategoryMenuToDefault();
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.i("REVISTA_POLISHOP", newText);
            return false;
        }
    };
}
