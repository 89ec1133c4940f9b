/*
 * Shows the user's favorite products as a paged list, fetching ten at a time from FavoriteService
 * and switching between the list and a themed placeholder for the empty and error states. A full
 * reload resets the counters and goes through getProductList and setProductList. Later pages come
 * from onLoadMore, a FavoriteAdapter.Listener callback that is also replayed after a removal
 * finishes. The counters offset and total, and the isLoading, isRemoving and needUpdate flags, are
 * shared by loading, removal and EventBus callbacks, and those paths change them inside blocks
 * synchronized on lock. Favorite events that arrive while the screen is paused mostly set
 * needForceUpdate, and onResume then runs one full reload.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import br.com.mibevel.base.adapter.FavoriteAdapter;
import br.com.mibevel.base.utils.FastGridProductImplement;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cart.utils.OpenProductHelper;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.favorite.FavoriteManager;
import br.com.mibevel.favoritepresenter.FavoriteCallback;
import br.com.mibevel.favoritepresenter.FavoriteService;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class FavoriteActivity extends MibevelBaseActivity implements FavoriteAdapter.Listener {

    /**
     * Page size for every favorites request. offset grows by this amount after each successful
     * page, so the second request starts at offset 10.
     */
    private static final int REQUEST_SIZE = 10;

    /**
     * Monitor for the synchronized blocks that read or change offset, total and the loading and
     * removal flags.
     */
    private final Integer lock = 0;
    private RecyclerView favorites;
    private MibevelPlaceHolder placeHolder;
    /**
     * Position of the next favorite to request. It grows by REQUEST_SIZE per page and drops by one
     * per removed item, so after 10 loaded and 1 removed the next page starts at 9, the entry that
     * moved up on the server.
     */
    private int offset = 0;
    /**
     * Favorite count reported by the server. When total <= offset, no pages are left to fetch.
     */
    private int total = 0;
    private boolean isLoading = false;
    private boolean isRemoving = false;
    /**
     * Set when onLoadMore is called while a removal is pending. The removal's success callback
     * then calls onLoadMore again, after offset has been corrected.
     */
    private boolean needUpdate = false;
    /**
     * True only between onResume and onPause. It decides whether favorite events reload now or
     * later.
     */
    private boolean isActivityVisible = false;
    /**
     * Deferred reload request, set by events received while paused and consumed once in onResume.
     */
    private boolean needForceUpdate = false;
    /**
     * One cart helper instance is passed into both the product opener and the grid helper, so all
     * cart actions from this screen go through it.
     */
    private final CartProductActivityHelper helper = new CartProductActivityHelper(this);
    private final OpenProductHelper productHelper = new OpenProductHelper(this, helper);
    private final FastGridProductImplement gridHelper = new FastGridProductImplement(this, helper, productHelper);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalApis.INSTANCE.initialize(this);
        setContentView(R.layout.activity_favorites);
        setDisplayHomeAsUpEnabled(true);

        // A caller-supplied "ScreenTitleExtra" overrides the default favorites title.
        if (getIntent() != null && getIntent().hasExtra("ScreenTitleExtra")) {
            setTitle(getIntent().getStringExtra("ScreenTitleExtra"));
        } else {
            setTitle(R.string.screen_name_favorite);
        }

        placeHolder = findViewById(R.id.favorites_placeholder);
        favorites = findViewById(R.id.favorites_list);

        favorites.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no products; setProductList fills it after the first page
        // arrives.
        favorites.setAdapter(new FavoriteAdapter(this, this, null));

        View child = getLayoutInflater().inflate(R.layout.custom_favorite_placeholder, null);

        // mutate() gives this drawable its own state, so the theme color filter does not tint
        // other users of the circle resource.
        Drawable shape = getResources().getDrawable(R.drawable.circle).mutate();
        shape.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getFavoriteButtonColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        child.findViewById(R.id.custom_favorite_placeholder_heart).setBackground(shape);

        placeHolder.setImageView(child);
        // Registered before the first load, so events raised during the initial request are
        // delivered. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        updateProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_favorite));
        isActivityVisible = true;

        // Any number of events queued while paused lead to a single reload here.
        if (needForceUpdate) {
            needForceUpdate = false;
            updateProductList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
        isActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results handled by productHelper stop here; all others go to the superclass.
        if (productHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts from the first page. The loading dialog shown here is dismissed by setProductList
     * or showError.
     */
    private void updateProductList() {
        showLoadingDialog();
        synchronized (lock) {
            offset = 0;
            total = 0;
            getProductList();
        }
    }

    private void getProductList() {
        // Requests the page at the current offset. On success, offset is advanced before
        // setProductList runs, so a retry from there asks for the following page.
        FavoriteService.getInstance(this).getFavorites(REQUEST_SIZE, offset, new FavoriteCallback.SearchReturn() {
            @Override
            public void returnSuccess(@NotNull SearchResult searchResult) {
                offset += REQUEST_SIZE;
                setProductList(searchResult);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                showError(error.getMessage());
                // Error code -2 also gets a toast with the text from MibevelErrorMessage, on top
                // of the error placeholder.
                if (error.getCode() == -2) {
                    Toast.makeText(FavoriteActivity.this, MibevelErrorMessage.getMessage(FavoriteActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Decides what the first load shows. A null result, null products or a total of 0 gives the
     * empty state. An empty page with nothing left gives the empty state too. An empty page with
     * more remaining fetches the next page. Otherwise the list is shown. Example: total 25 with an
     * empty first page leaves offset at 10, and since 25 > 10, the page at 10 is requested.
     */
    private void setProductList(SearchResult searchResult) {
        if (searchResult == null || searchResult.getProducts() == null || searchResult.getTotal() == 0) {
            dismissLoadingDialog();
            showEmpty();
        } else {
            total = searchResult.getTotal();

            if (total <= offset && searchResult.getProducts().size() == 0) {
                dismissLoadingDialog();
                showEmpty();
            } else if (searchResult.getProducts().size() == 0) {
                getProductList();
            } else {
                dismissLoadingDialog();
                ((FavoriteAdapter) favorites.getAdapter()).setProducts(searchResult.getProducts());
                placeHolder.setVisibility(View.GONE);
                favorites.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void addToCart(Product product) {
        gridHelper.clickAddCart(product);
    }

    @Override
    public void openProduct(Product product) {
        productHelper.open(product);
    }

    /**
     * Sets isRemoving so that onLoadMore defers instead of reading a stale offset. When no page is
     * loading and the adapter reports exactly two items, the empty placeholder is shown before the
     * server confirms.
     */
    @Override
    public void removeProduct(final Product product) {
        synchronized (lock) {
            isRemoving = true;

            if (!isLoading) {
                if (favorites.getAdapter().getItemCount() == 2) {
                    showEmpty();
                }
            }

            FavoriteManager.remove(this, product, new FavoriteManager.Waiter() {
                @Override
                public void onSuccess(Cache.Favorites favorites) {
                    synchronized (lock) {
                        isRemoving = false;
                        // The server list has shifted up by one, so offset and total each shrink
                        // by one to keep the next page aligned.
                        offset--;
                        total--;

                        // Replays a load that onLoadMore deferred during this removal.
                        if (needUpdate) {
                            needUpdate = false;
                            FavoriteActivity.this.onLoadMore();
                        }
                    }
                }

                @Override
                public void onFailure(MibevelError error) {
                    synchronized (lock) {
                        isRemoving = false;
                    }

                    if (error != null && error.getCode() == -2) {
                        Toast.makeText(FavoriteActivity.this, MibevelErrorMessage.getMessage(FavoriteActivity.this, error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FavoriteActivity.this, FavoriteActivity.this.getResources().getString(R.string.label_remove_favorite_error, product.getName()), Toast.LENGTH_LONG).show();
                    }
                    // After a failed removal, a full reload brings the list back in line with the
                    // server.
                    updateProductList();
                }
            });
        }
    }

    /**
     * Returns true while a load is running, deferred or just started, and false once every page is
     * loaded. The checks run in a fixed order: an active load first, then the end of the list,
     * then a pending removal.
     */
    @Override
    public boolean onLoadMore() {
        synchronized (lock) {
            if (isLoading) {
                return true;
            }

            if (total <= offset) {
                if (favorites.getAdapter().getItemCount() == 1) {
                    showEmpty();
                }
                return false;
            }

            if (isRemoving) {
                needUpdate = true;
                return true;
            }

            isLoading = true;

            FavoriteService.getInstance(this).getFavorites(REQUEST_SIZE, offset, new FavoriteCallback.SearchReturn() {
                @Override
                public void returnSuccess(@NotNull SearchResult searchResult) {
                    synchronized (lock) {
                        offset += REQUEST_SIZE;
                        isLoading = false;
                        // total is refreshed from each page, so the end-of-list check follows
                        // additions or removals made elsewhere.
                        total = searchResult.getTotal();

                        if (searchResult.getProducts() != null) {
                            ((FavoriteAdapter) favorites.getAdapter()).addMore(searchResult.getProducts());
                        }

                        // The placeholder appears only when no pages remain and the adapter holds
                        // a single item.
                        if (total <= offset && favorites.getAdapter().getItemCount() == 1) {
                            showEmpty();
                        }
                    }
                }

                @Override
                public void returnError(@NotNull MibevelError error) {
                    synchronized (lock) {
                        // Clearing isLoading lets a later onLoadMore call retry the same offset,
                        // which was not advanced.
                        isLoading = false;
                    }
                    showError(error.getMessage());
                    if (error.getCode() == -2) {
                        Toast.makeText(FavoriteActivity.this, MibevelErrorMessage.getMessage(FavoriteActivity.this, error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return true;
        }
    }

    public void showEmpty() {
        Drawable shape = getResources().getDrawable(R.drawable.circle).mutate();
        shape.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getFavoriteButtonColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        placeHolder.setTitle(R.string.label_empty_favorites_title);
        placeHolder.setButtonText(R.string.add_products);
        // On the empty state, the button closes this screen.
        placeHolder.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.finish();
            }
        });
        placeHolder.setVisibility(View.VISIBLE);
        favorites.setVisibility(View.GONE);
    }

    /**
     * Dismisses any loading dialog. It uses the given message as the subtitle, or the default
     * subtitle when the message is null or empty, and its retry button reloads from the first
     * page.
     */
    public void showError(final String message) {
        dismissLoadingDialog();
        Drawable shape = getResources().getDrawable(R.drawable.circle).mutate();
        shape.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getFavoriteButtonColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        placeHolder.setTitle(R.string.label_error_favorites_title);

        if (message != null && !message.isEmpty()) {
            placeHolder.setSubtitle(message);
        } else {
            placeHolder.setSubtitle(R.string.label_error_favorites_subtitle);
        }

        placeHolder.setButtonText(R.string.try_again);
        placeHolder.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProductList();
            }
        });
        placeHolder.setVisibility(View.VISIBLE);
        favorites.setVisibility(View.GONE);
    }


    /**
     * Delivered on the main thread. Online events reload now if visible and later if paused. ADD
     * events while paused defer a reload. REMOVE events while paused try to drop the item in
     * place, or defer a reload if it is not found. Offline events while visible are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavoriteManager.FavoriteEvent event) {
        if (!isActivityVisible && event.isOnline()) {
            needForceUpdate = true;
            return;
        }

        if (isActivityVisible && event.isOnline()) {
            updateProductList();
            return;
        }

        if (!isActivityVisible && event.getType() == FavoriteManager.FavoriteEvent.Type.ADD) {
            needForceUpdate = true;
            return;
        }

        if (!isActivityVisible && event.getType() == FavoriteManager.FavoriteEvent.Type.REMOVE) {
            // The item is looked up by its real product id. When it is removed, the counters are
            // adjusted as in removeProduct.
            if (event.getFavorite() != null && event.getFavorite().getRealProductId() != null
                    && ((FavoriteAdapter)favorites.getAdapter()).removeIfExists(event.getFavorite().getRealProductId())) {
                synchronized (lock) {
                    offset--;
                    total--;

                    if (total <= offset && favorites.getAdapter().getItemCount() == 1) {
                        showEmpty();
                    }
                }
            } else {
                needForceUpdate = true;
            }
        }
    }
}
