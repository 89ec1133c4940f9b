/*
 * Shows a product's ratings in a single-column list that starts with ratings passed in as JSON on
 * the launching intent and grows page by page as the user scrolls to the end. onMoreAsked builds a
 * request with the product id and the next page number, and getProductRatingReturn appends the
 * page it gets back or marks the end of the list. Two flags, isLoadMore and endPagination, stop
 * overlapping requests and requests past the last page. The page number itself lives in a static
 * on ProductRatingAdapter, which onCreate resets to 0. The toolbar takes its colour from the store
 * theme on create and again each time the window gains focus.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.mibevel.base.adapter.ProductRatingAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * ProductRatingsActivity.java
 * purpose: Create a new list of ratings
 */
public class ProductRatingsActivity extends AppCompatActivity implements
        ProductRatingAdapter.ProductRatingAdapterListener,
        OnMoreListener {

    /**
     * Intent extra keys: RATINGS carries a JSON array of ProductRating for the first screenful,
     * and PRODUCT_ID is sent with every page request.
     */
    public static String TITLE = "title";
    public static String PRODUCT_ID = "product_id";
    public static String RATINGS = "ratings";

    private Context context;

    // Toolbar Variables
    private Toolbar toolbar;
    private MibevelToastNotification toast;
    //End Toolbar Variables

    // Primary UI Components (RecyclerView and Adapter).
    private SuperRecyclerView recyclerView;
    private ProductRatingAdapter adapter;
    //End UI Components

    // Pagination
    private boolean isLoadMore = false;
    /**
     * Set once a page comes back null or empty and never cleared in this activity, so later
     * scroll-end events only hide the progress; isLoadMore above is true from sending a request
     * until its callback runs.
     */
    private boolean endPagination = false;

    /**
     * Ratings decoded from the RATINGS extra; stays null when there is no intent.
     */
    private List<ProductRating> productRatingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rating_list);

        context = this;

        Gson gson = new Gson();

        if (getIntent() != null) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<ProductRating> at
            // runtime, so Gson builds ProductRating objects instead of generic maps.
            Type collectionType = new TypeToken<ArrayList<ProductRating>>() {
            }.getType();
            productRatingsList = gson.fromJson(getIntent().getStringExtra(RATINGS), collectionType);
        }

        toast = MibevelToastNotification.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarColorizeHelper.colorizeToolbar(toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        setSupportActionBar(toolbar);
        // Tapping the toolbar dismisses an app toast that is showing.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast.isShow()) {
                    toast.cancel();
                }
            }
        });
        setTitle(getString(R.string.product_ratings_title));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Recycler layout
        ProductRatingAdapter.setPage(0);
        // The shared page counter was reset to 0 just above, so the first onMoreAsked advances it
        // to 1 and requests page 1.
        recyclerView = (SuperRecyclerView) findViewById(R.id.product_rating_view);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        adapter = new ProductRatingAdapter(context, this, productRatingsList, 1);
        recyclerView.setAdapter(adapter);
        // A staggered grid with one vertical column behaves as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Hands scroll-end events to this activity's onMoreAsked; hideProgress removes the initial
        // loading view because the first ratings came with the intent.
        recyclerView.setupMoreListener(this, 1);
        recyclerView.hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics are set up on each resume and released in onPause, so the two calls stay
        // paired.
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_product_ratings));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Colours the toolbar again whenever the window regains focus.
        if (hasFocus)
            ToolbarColorizeHelper.colorizeToolbar(toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a toast is showing, any menu tap, including up, only dismisses it; a second tap is
        // needed to leave.
        if (toast.isShow()) {
            toast.cancel();
            return true;
        }

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateRecyclerViewSize(int size) {

    }

    @Override
    public void updateRecyclerViewSizeFooter(int size) {

    }

    @Override
    public void seeAllProductRatings(List<ProductRating> productRating) {

    }

    /**
     * Requests the next page of ratings, unless a request is running
     * or the last page was already reached
     */
    @Override
    public void onMoreAsked(int i, int i1, int i2) {
        if (!endPagination && !isLoadMore) {
            ProductRatings productRatings = new ProductRatings();
            productRatings.setId(getIntent().getStringExtra(PRODUCT_ID));
            // The page is advanced before the request is sent; a failed request rolls it back, so
            // the next scroll asks for the same page again.
            ProductRatingAdapter.setPage(ProductRatingAdapter.PAGE + 1);
            productRatings.setPage(ProductRatingAdapter.PAGE);
            SearchService.getInstance(this).getProductRating(productRatings, getProductRatingReturn);
            isLoadMore = true;

        } else {
            recyclerView.hideMoreProgress();
        }
    }

    /**
     * Receives each page requested by onMoreAsked.
     */
    SearchCallback.RatingReturn getProductRatingReturn = new SearchCallback.RatingReturn() {
        @Override
        public void returnSuccess(List<? extends ProductRating> productRatings) {

            // A null or empty page means there is nothing left to fetch; a non-empty page that
            // arrives while isLoadMore is false is dropped.
            if (productRatings != null && productRatings.size() > 0) {

                if (isLoadMore) {
                    adapter.addAll((List) productRatings);
                    recyclerView.hideMoreProgress();
                    isLoadMore = false;
                }
            } else {
                endPagination = true;
                recyclerView.hideMoreProgress();
                isLoadMore = false;
            }
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            recyclerView.hideMoreProgress();
            isLoadMore = false;
            ProductRatingAdapter.setPage(ProductRatingAdapter.PAGE - 1);
            // Codes -3, -2 and -1 get fixed local messages; any other code shows the error's own
            // message.
            switch (mibevelError.getCode()) {
                case -3:
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    Toast.makeText(ProductRatingsActivity.this, "Sem internet!", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(ProductRatingsActivity.this, mibevelError.getMessage(), Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
}
