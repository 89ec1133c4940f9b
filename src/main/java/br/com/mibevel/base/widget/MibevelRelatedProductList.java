/*
 * Starts the related-products search from the constructor and builds the whole view inside the
 * success callback: a separator, a padded title, then a horizontal RecyclerView backed by
 * GridProductAdapter. The view becomes visible only after these are added. A null or empty product
 * list, or an error, leaves it GONE with no children. The listener goes to the adapter untouched.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import br.com.mibevel.base.adapter.GridProductAdapter;
import br.com.mibevel.base.utils.FastGridProductImplement;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.RelatedProductRequest;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreConfig;

/**
 * A list of products related to the product of the screen (the request's type says how), as a
 * horizontal product row under the request's title. It stays hidden until products come back.
 */
public class MibevelRelatedProductList extends LinearLayout {

    public MibevelRelatedProductList(final Context context, final FastGridProductImplement listener, final RelatedProductRequest request) {
        super(context);
        setOrientation(VERTICAL);
        // Hidden until a reply with products arrives, so an empty section takes no space.
        setVisibility(GONE);

        SearchService.getInstance(context).relatedProductsearch(request, new SearchCallback.SearchReturn() {
            @Override
            public void returnSuccess(@NonNull SearchResult result) {
                // A null list and an empty list both return early, so the view stays hidden.
                if (result.getProducts() == null || result.getProducts().isEmpty()) {
                    return;
                }
                MibevelProductDescription.addSeparator(MibevelRelatedProductList.this, false);

                final int padding = MibevelProductDescription.dp(context, 8);
                final MibevelTitle title = new MibevelTitle(context);
                // The title gets double padding at left, top and right and single padding at the
                // bottom. If dp returns 24, that is 48, 48, 48 and 24.
                title.setPadding(padding * 2, padding * 2, padding * 2, padding);
                // MibevelTitle hides itself when this text is null or empty.
                title.setText(request.getTitle());
                addView(title);

                final RecyclerView products = new RecyclerView(context);
                products.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // The display type is read from StoreConfig when the reply arrives.
                products.setAdapter(new GridProductAdapter(context, listener, result.getProducts(),
                        StoreConfig.getInstance(context).getConfigurationDisplayType(), GridProductAdapter.TYPE_WIDGET_HORIZONTAL));
                addView(products, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                setVisibility(VISIBLE);
            }

            // An error leaves the view hidden and empty.
            @Override
            public void returnError(@NonNull MibevelError error) {
            }
        });
    }
}
