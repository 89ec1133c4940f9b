/*
 * Builds a product-screen section (separator, title, a hidden empty-state text and a RecyclerView)
 * and, from the constructor, asks SearchService for page 0 of the product's ratings. On success
 * the ratings go into a ProductRatingAdapter that has this view as its listener, so the adapter's
 * size reports and its see-all action come back to the three overridden methods. On error the
 * whole section is hidden. The product is kept to fill the intent that opens the full list.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.base.ProductRatingsActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.ProductRatingAdapter;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;

import com.google.gson.Gson;

import java.util.List;

/**
 * The ratings section of the product screen: the first ratings of the product's first page, and a
 * row that opens ProductRatingsActivity with that page to read them all.
 */
public class MibevelRatingProductList extends LinearLayout implements ProductRatingAdapter.ProductRatingAdapterListener {

    private final Product product;
    private final RecyclerView list;
    private final TextView empty;

    public MibevelRatingProductList(Context context, Product product, boolean hideSeparator) {
        super(context);
        this.product = product;
        setOrientation(VERTICAL);
        MibevelProductDescription.addSeparator(this, hideSeparator);

        final LinearLayout content = MibevelProductDescription.addContent(this);
        final MibevelTitle title = new MibevelTitle(context);
        title.setText(R.string.product_ratings_title);
        content.addView(title);

        empty = new TextView(context);
        empty.setText(R.string.product_ratings_empty);
        // Starts hidden; updateRecyclerViewSize is the only place that shows it.
        empty.setVisibility(GONE);
        content.addView(empty);

        list = new RecyclerView(context);
        // With nested scrolling off, a drag on the list is not passed up as a nested scroll to an
        // enclosing scroller.
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(context));
        content.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The request asks for page 0 by the product's real id, the same id the see-all intent
        // sends.
        final ProductRatings ratings = new ProductRatings();
        ratings.setId(product.getRealId());
        ratings.setPage(0);
        SearchService.getInstance(context).getProductRating(ratings, new SearchCallback.RatingReturn() {
            @Override
            public void returnSuccess(@NonNull List<? extends ProductRating> result) {
                // The adapter is set only here, so the list has no rows until the reply arrives.
                list.setAdapter(new ProductRatingAdapter(getContext(), MibevelRatingProductList.this, (List<ProductRating>) result, ProductRatingAdapter.TYPE_PREVIEW));
            }

            @Override
            public void returnError(@NonNull MibevelError error) {
                // Hides the title and separator too, instead of showing the empty text.
                setVisibility(GONE);
            }
        });
    }

    @Override
    public void updateRecyclerViewSize(int size) {
        // For example, size 0 shows the empty text and size 3 hides it.
        empty.setVisibility(size == 0 ? VISIBLE : GONE);
    }

    @Override
    public void updateRecyclerViewSizeFooter(int size) {
    }

    @Override
    public void seeAllProductRatings(List<ProductRating> productRating) {
        final Intent intent = new Intent(getContext(), ProductRatingsActivity.class);
        intent.putExtra(ProductRatingsActivity.TITLE, product.getName());
        intent.putExtra(ProductRatingsActivity.PRODUCT_ID, product.getRealId());
        // The list the adapter passes is sent as a single Gson JSON string.
        intent.putExtra(ProductRatingsActivity.RATINGS, new Gson().toJson(productRating));
        getContext().startActivity(intent);
    }
}
