/*
 * Shows the detail screen for one product. The product comes from the launching intent, or is
 * fetched through SearchService when it is missing, incomplete, or the store forces a fresh
 * search; either way createScreen then builds the screen. createScreen fills the name, prices and
 * images, and addViews appends description, variation, specification, freight, rating,
 * related-list and gift sections in the order the store configuration gives. Variation widgets
 * call back into updateAllVariations, which walks the ProductVariationTree to narrow later choices
 * and sets selectedSku once every level is chosen; setSelectedSku forwards each change to the
 * registered screen widgets. Buying needs selectedSku, or goes to the SKU list screen for
 * related-product stores, while the app bar scroll offset toggles isExpanded, which the toolbar
 * coloring methods read.
 */
package br.com.mibevel.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.adapter.ProductViewPagerAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.interfaces.BaseProductScreenWidget;
import br.com.mibevel.base.interfaces.ProductScreenScroll;
import br.com.mibevel.base.utils.FastGridProductImplement;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.RedirectEvaluator;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelDiscountLayout;
import br.com.mibevel.base.widget.MibevelNotifyMe;
import br.com.mibevel.base.widget.MibevelProductDescription;
import br.com.mibevel.base.widget.MibevelProductFreight;
import br.com.mibevel.base.widget.MibevelRatingProductList;
import br.com.mibevel.base.widget.MibevelRelatedProductList;
import br.com.mibevel.base.widget.MibevelSpecification;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cart.utils.OpenProductHelper;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface;
import br.com.mibevel.externalapis.apis.SentryApi;
import br.com.mibevel.favorite.FavoriteCheckboxHelper;
import br.com.mibevel.favorite.FavoriteManager;
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.product.manager.ProductManager;
import br.com.mibevel.product.model.DTOGetGifts;
import br.com.mibevel.product.model.ProductGift;
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity;
import br.com.mibevel.product.widget.MibevelProductGift;
import br.com.mibevel.product.widget.MibevelProductVariation;
import br.com.mibevel.product.widget.MibevelProductVariationColor;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.Image;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.OrderSpecification;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ProductDetailViewOrder;
import br.com.mibevel.provider.model.ProductDetailViewOrders;
import br.com.mibevel.provider.model.ProductRatingResume;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.ReferenceId;
import br.com.mibevel.provider.model.RelatedProductRequest;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Size;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.UIColor;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator;
import br.com.mibevel.utils.ui.widget.MutableQuantityButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the variation widgets' listener (updateSelection), as the quantity dialog's listener
 * (onSelected) and as the scroll target (scrollToVariations), so those widgets reach back into
 * this activity's selection and buy logic.
 */
@SuppressLint("ParcelCreator")
public class ProductActivity extends ToolbarActivityHelper implements MibevelProductVariation.Listener, ChooseQuantitySkuDialog.Listener, ProductScreenScroll {

    /**
     * Passed to OpenProductHelper, which claims results for this code in onActivityResult before
     * the SKU-list result is checked.
     */
    private static final int PRODUCT_ACTIVITY_REQUEST = 6348;
    /**
     * Request code for the SKU list screen that buyProduct opens when related-product mode is on;
     * onActivityResult matches on it to finish or abort the add-to-cart notification.
     */
    private static final int CHOOSE_SKU_REQUEST = 342;

    /**
     * Intent extra keys read in onCreate: KEY_PRODUCT holds the product as JSON, the two id keys
     * hold plain id strings, and SEARCH_PRODUCT holds a serialized SearchCriteria.
     */
    public static final String KEY_PRODUCT = "Product";
    public static final String OPEN_PRODUCT_BY_OLD_ID = "ProductId";
    public static final String OPEN_PRODUCT_BY_REAL_ID = "RealProductId";
    public static final String SEARCH_PRODUCT = "SearchProduct";

    /**
     * The notification helper built here is shared with openProductHelper and
     * fastGridProductImplement, so cart feedback from all three goes through one object.
     */
    private final CartProductActivityHelper helper = new CartProductActivityHelper(this);
    private final OpenProductHelper openProductHelper = new OpenProductHelper(this, helper, PRODUCT_ACTIVITY_REQUEST);
    /**
     * Used both for the mutable quantity button's cart changes and for the related product lists
     * built in addRelatedProducts.
     */
    private final FastGridProductImplement fastGridProductImplement = new FastGridProductImplement(this, helper, openProductHelper);
    /**
     * Set once in onCreate from the intent or by searchCallback; createScreen and nearly every
     * method after it dereference it, so they must not run before it is set.
     */
    protected Product product;
    private TextView price, installments, name, cod, ean, sellerName, listPrice;
    private ViewPager viewPager;
    private MibevelDiscountLayout discountLayout;
    private ProductViewPagerAdapter productViewPagerAdapter;
    protected LinearLayout productContainer;
    private RelativeLayout productRatingOverallContainer;
    private MibevelPageIndicator pageIndicator;
    private ImageView showMoreImage, playButton;
    private LinearLayout sellerNameContainer, showMoreContainer;
    private ProgressBar progressBarRatingOverall;
    private TextView numberAvaliation;
    private SimpleRatingBar ratingBar;
    protected MibevelButton buyButton;
    private MutableQuantityButton buyQuantityButton;
    private MibevelButton shared, addToList;
    private CheckBox favorite;
    private TextView descriptionText, descriptionShowMore;
    private View descriptionGradient;
    private MenuItem cartItem, searchItem;
    private Toolbar toolbar_product;
    private RelativeLayout viewPagerContainer;
    private CartManager cartManager;
    /**
     * Node count returned by ProductVariationTree.generate; sizes the per-level candidate array in
     * updateAllVariations.
     */
    private int productVariationTreeSize;
    /**
     * Its scroll offset drives the expanded/collapsed toolbar switch, and its measured height sets
     * sizeImageAppBar.
     */
    protected AppBarLayout appBarLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        toolbar_product = findViewById(R.id.toolbar_product);
        setTitle("");
        // Runs before the product is known; colorizeToolbar and the up button only need the
        // toolbar view and isExpanded.
        configureToolbar();

        final Gson gson = new Gson();

        if (getIntent() != null) {
            // Gson returns null for a null string, so a missing KEY_PRODUCT extra leaves product
            // null and sends control into the search branch below.
            product = gson.fromJson(getIntent().getStringExtra(KEY_PRODUCT), Product.class);
            // Intent data is present only when the screen was opened from a link, so only then is
            // a deep-link open event reported.
            if (getIntent().getData() != null) {
                ExternalApis.getInstance().sendDeepLinkOpen(this);
            }
        }

        cartManager = new CartManager(this);

        discountLayout = findViewById(R.id.product_discount_layout);
        viewPager = findViewById(R.id.product_slider);
        pageIndicator = findViewById(R.id.indicator);
        playButton = findViewById(R.id.play_button);
        productContainer = findViewById(R.id.product_container);
        productRatingOverallContainer = findViewById(R.id.product_rating_overall_container);
        shared = findViewById(R.id.product_shared);
        addToList = findViewById(R.id.product_add_to_list);
        favorite = findViewById(R.id.product_favorite);

        showMoreContainer = findViewById(R.id.product_description_show_more_container);
        descriptionShowMore = findViewById(R.id.product_description_show_more);
        descriptionText = findViewById(R.id.product_description_text);
        descriptionGradient = findViewById(R.id.product_description_show_more_gradient);
        showMoreImage = findViewById(R.id.product_description_show_more_image);

        listPrice = findViewById(R.id.product_list_price_label);
        price = findViewById(R.id.product_price_label);
        installments = findViewById(R.id.product_installments_label);
        cod = findViewById(R.id.product_cod);
        ean = findViewById(R.id.product_ean);
        sellerNameContainer = findViewById(R.id.product_seller_name_container);
        sellerName = findViewById(R.id.product_seller_name);
        numberAvaliation = findViewById(R.id.product_number_avaliation);
        ratingBar = findViewById(R.id.product_rating_bar_overall);
        progressBarRatingOverall = findViewById(R.id.progressbar_rating_overall);
        buyButton = findViewById(R.id.product_buy_button);
        buyQuantityButton = findViewById(R.id.product_buy_quantity);
        viewPagerContainer = findViewById(R.id.product_slider_container);
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The expanded title is made transparent and title drawing is turned off here; the
        // collapsed title is set through setTitle in fadeToolbar instead.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
        collapsingToolbar.setTitleEnabled(false);
        name = findViewById(R.id.product_name);
        sellerName.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                buyProduct();
            }
        });

        appBarLayout = findViewById(R.id.product_app_bar);
        // Switches state only when the offset crosses sizeImageAppBar, and the isExpanded checks
        // keep fadeToolbar from running again on every scroll pixel in the same zone.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses,
                // so the sign is flipped for comparison. For example, an offset of -250 becomes
                // 250, and with sizeImageAppBar at 200 the toolbar switches to its collapsed look.
                final int posVerticalOffset = verticalOffset * -1;

                if (posVerticalOffset >= sizeImageAppBar && isExpanded) {
                    isExpanded = false;
                    fadeToolbar();
                } else if (posVerticalOffset < sizeImageAppBar && !isExpanded) {
                    isExpanded = true;
                    fadeToolbar();
                }
            }
        });

        // The shopping-list button appears only when the SHOPPING_LIST module supplies an enabled
        // ShoppingListAddProductInterface; see isShoppingListEnabled.
        if (isShoppingListEnabled()) {
            addToList.setVisibility(View.VISIBLE);
            addToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    addToList();
                }
            });
        } else {
            addToList.setVisibility(View.GONE);
        }

        configFavorite();

        // The share button is shown only when the store has configured a share text pattern; the
        // click handler checks the same value again before sharing.
        if (TextUtils.isEmpty(StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.shareText))) {
            shared.setVisibility(View.GONE);
        } else {
            shared.setVisibility(View.VISIBLE);
        }
        shared.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!TextUtils.isEmpty(StoreConfig.getInstance(ProductActivity.this).getConfigurationString(ConfigurationEnum.shareText))) {
                    final Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);

                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, product.ProductName);
                    // Each '|' in the configured pattern is turned into '/' before formatting, and
                    // the product Id fills the format argument; for example, a pattern "p|%s" with
                    // Id 42 gives "p/42".
                    final String message = String.format(StoreConfig.getInstance(ProductActivity.this).getConfigurationString(ConfigurationEnum.shareText).replace('|', '/'), product.Id);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.label_share_with)));

                    ExternalApis.getInstance().sendShareProduct(product, message);
                }
            }
        });


        // A fetch is needed when the store forces it, when no product arrived, or when the product
        // has no SKUs or its first SKU has an empty name, which this code treats as incomplete
        // data. Otherwise the intent's product is shown directly.
        if (StoreConfig.getBoolean(ConfigurationEnum.forceSearchWhenShowingProductDetail) || (product == null || product.getSkus() == null || product.getSkus().isEmpty() || TextUtils.isEmpty(product.Skus.get(0).getName()))) {
            // The sources are tried in a fixed order: the partial product's real id, then the
            // old-id extra, then the real-id extra, and last the serialized SearchCriteria extra.
            // Every path ends in searchCallback, which builds the screen or closes the activity.
            if (product != null) {
                showLoadingDialog();
                final SearchCriteria pesquisProduto = new SearchCriteria();
                pesquisProduto.setRealProductId(product.getRealId());

                final SearchService service = SearchService.getInstance(ProductActivity.this);
                service.search(pesquisProduto, searchCallback);
            } else if (getIntent().getStringExtra(OPEN_PRODUCT_BY_OLD_ID) != null) {
                showLoadingDialog();
                final SearchCriteria pesquisProduto = new SearchCriteria();
                pesquisProduto.setProductId(getIntent().getStringExtra(OPEN_PRODUCT_BY_OLD_ID));

                final SearchService service = SearchService.getInstance(ProductActivity.this);
                service.search(pesquisProduto, searchCallback);
            } else if (getIntent().getStringExtra(OPEN_PRODUCT_BY_REAL_ID) != null) {
                showLoadingDialog();
                SearchCriteria searchCriteria = new SearchCriteria();
                searchCriteria.setRealProductId(getIntent().getStringExtra(OPEN_PRODUCT_BY_REAL_ID));
                SearchService.getInstance(this).search(searchCriteria, searchCallback);
            } else {
                showLoadingDialog();
                final SearchService service = SearchService.getInstance(ProductActivity.this);

                service.search((SearchCriteria) getIntent().getSerializableExtra(SEARCH_PRODUCT), searchCallback);
            }
        } else {
            // The fetch path reaches the same two calls through searchCallback, so createScreen
            // and the open event run once on either path.
            createScreen();
            Methods.setEvent(product.getId(), this, 1);
        }
    }

    /**
     * setSupportActionBar must come before getSupportActionBar, which is null until a toolbar is
     * attached.
     */
    protected void configureToolbar() {
        setSupportActionBar(toolbar_product);
        colorizeToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus)
            colorizeToolbar();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Reuses the home menu; its search and cart items are tinted below with the current
        // toolbar item color.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        searchItem = menu.findItem(R.id.menu_item_search);

        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowSearchInNavbar)) {
            searchItem.setVisible(false);
        } else {
            // mutate gives this item its own drawable state, so the color filter does not reach
            // other users of the same icon resource.
            searchItem.setIcon(searchItem.getIcon().mutate());
            searchItem.getIcon().setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
        }

        cartItem = menu.findItem(R.id.open_cart);
        // The cart item is stored in the shared MibevelConfig only if none is stored yet; an item
        // set by an earlier screen is kept.
        if (MibevelConfig.getInstance().getCartItem() == null) {
            MibevelConfig.getInstance().setCartItem(cartItem);
        }

        cartItem.getIcon().setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
        // Tints ImageButton children of the toolbar, such as the up arrow, which the menu tint
        // above does not cover.
        for (int i = 0; i < toolbar_product.getChildCount(); i++) {
            final View toolBarChild = toolbar_product.getChildAt(i);

            if (toolBarChild instanceof ImageButton) {
                final ImageButton toolbarImageButton = (ImageButton) toolBarChild;
                toolbarImageButton.setColorFilter(getToolbarItensColor());
            }
        }
        // Lets the cart helper take over the cart item's icon after tinting.
        helper.configureNavigationCartIcon(cartItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The up button simply finishes the activity, returning to whatever opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_item_search) {
            RedirectController.redirect(ProductActivity.this, ModuleName.SEARCH);
            return true;
        } else if (id == R.id.open_cart) {
            RedirectEvaluator.evaluate(ProductActivity.this, new Redirect(5));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The external trackers are started in onResume and released in onPause, so the screen
        // event is sent each time the screen comes back to the front.
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_product));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // OpenProductHelper gets first claim on the result; when it reports that it handled the
        // request, nothing else here runs.
        if (openProductHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Answers the SKU list screen opened by buyProduct, which began an add-product
        // notification that must now succeed or abort.
        if (requestCode == CHOOSE_SKU_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Even with RESULT_OK, success is announced only when the cart repository holds a
                // cart; a null cart aborts the notification.
                final br.com.mibevel.provider.model.Cart cart = getCartManager().getCart();
                if (cart != null) {
                    helper.getProductNotification().successAddProduct(cart);
                } else {
                    helper.getProductNotification().abortAddProduct();
                }
            } else {
                helper.getProductNotification().abortAddProduct();
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("CheckResult")
    protected void createScreen() {
        // Attaches the product and its real id to error reports, so any crash during screen
        // building carries that context.
        SentryApi.setExtra("Product", product, "ProductId", product.getRealId());

        // The inline quantity stepper replaces the buy button only when the store enables it and
        // the product has exactly one SKU, so no variation choice is needed.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowMutableQuantityButton) && product.getSkus() != null && product.getSkus().size() == 1) {
            buyQuantityButton.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);

            // Keeps the stepper in step with cart changes made anywhere; the subscription is
            // disposed in onDestroy.
            cartQuantityDisposable = br.com.mibevel.cart.manager.CartManager.INSTANCE.getCartProductQuantityObservable().subscribe(new Consumer<br.com.mibevel.provider.model.Cart>() {
                @Override
                public void accept(br.com.mibevel.provider.model.Cart cart) throws Exception {
                    updateBuyButtonQuantity(cart);
                }
            });

            // Both the success and the failure callback reload the quantity from the cart, so the
            // stepper shows the real cart state even when a change fails.
            buyQuantityButton.setOnQuantityChanged(new MutableQuantityButton.OnQuantityChanged() {
                @Override
                public void onQuantityChanged(int quantity) {
                    fastGridProductImplement.changeCartQuantity(product,
                            quantity,
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    updateBuyButtonQuantity(null);
                                    return null;
                                }
                            }, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    updateBuyButtonQuantity(null);
                                    return null;
                                }
                            });
                }
            });

            // Shows the quantity already in the cart when the screen opens.
            updateBuyButtonQuantity(null);
        } else {
            buyQuantityButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
        }

        name.setText(product.getName());
        name.setVisibility(View.VISIBLE);
        name.setText(product.getName());
        final ViewGroup.LayoutParams layoutParamName = name.getLayoutParams();
        // The name view gets an explicit height: the measured text height plus 42dp.
        int extraHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        // Methods.getTextViewHeight measures the name at the view's text size, so long names that
        // wrap still fit the fixed height.
        layoutParamName.height = Methods.getTextViewHeight(ProductActivity.this, product.getName(), name.getTextSize()) + extraHeightPx;
        name.setLayoutParams(layoutParamName);

        // For an available product, the first SKU whose first seller has stock is displayed; if
        // none has stock, no SKU is shown here. Every SKU checked must have at least one seller.
        if (product.Availability) {
            for (int i = 0; i < product.Skus.size(); i++) {
                if (product.Skus.get(i).getSellers().get(0).Quantity > 0) {
                    showSku(product.Skus.get(i));
                    break;
                }
            }
        } else {
            // An unavailable product shows its first SKU; setPrices then writes the out-of-stock
            // text.
            showSku(product.getSkus().get(0));
        }

        // With one available SKU there is nothing to choose, so it becomes selectedSku right away
        // and buyProduct can proceed without a variation pick.
        if (product.Availability && product.getSkus() != null && product.getSkus().size() == 1) {
            setSelectedSku(product.getSkus().get(0));
        }

        // The gallery starts with the first SKU's images; updateAllVariations later replaces it
        // with the images of the SKU reached in the variation tree.
        createViewPager(product.Skus.get(0));
        // Must run after the SKU setup above, because addViews ends by passing selectedSku to the
        // widgets it has just registered.
        addViews();
        // Refreshes the favorite checkbox now that the product is final; configFavorite in
        // onCreate may have run with a partial or null product.
        fillFavorite();
        // When overall ratings are off, the whole container is hidden and no rating request is
        // made.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowProductRatingOverall)) {
            getRatingsOveral();
        } else {
            productRatingOverallContainer.setVisibility(View.GONE);
        }

        // Runs last so the unavailable state can still hide the quantity stepper that was made
        // visible above.
        updateBuyButtonState();
        ExternalApis.getInstance().sendOpenProduct(this.product);
    }

    private void configureDescription() {
        descriptionText.setText(Html.fromHtml(product.getDescription()));

        final float descriptionHeight = Methods.getTextViewHeight(ProductActivity.this, product.getDescription(), descriptionText.getTextSize());

        int descriptionMaxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

        if (descriptionHeight > descriptionMaxHeight) {
            final ViewGroup.LayoutParams layoutParamDescription = descriptionText.getLayoutParams();
            layoutParamDescription.height = descriptionMaxHeight;
            descriptionText.setLayoutParams(layoutParamDescription);
            descriptionGradient.setVisibility(View.VISIBLE);
        } else {
            descriptionGradient.setVisibility(View.GONE);
            showMoreContainer.setVisibility(View.GONE);
        }

        showMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (descriptionShowMore.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_more))) {

                    descriptionShowMore.setText(getResources().getString(R.string.show_less));
                    showMoreImage.setImageResource(R.drawable.seta_cima);

                    final ViewGroup.LayoutParams layoutParamDescription = descriptionText.getLayoutParams();
                    layoutParamDescription.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    descriptionText.setLayoutParams(layoutParamDescription);
                    descriptionGradient.setVisibility(View.GONE);
                } else {
                    descriptionShowMore.setText(getResources().getString(R.string.show_more));
                    showMoreImage.setImageResource(R.drawable.seta_baixo);

                    int descriptionMaxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    final ViewGroup.LayoutParams layoutParamDescription = descriptionText.getLayoutParams();
                    layoutParamDescription.height = descriptionMaxHeight;
                    descriptionText.setLayoutParams(layoutParamDescription);
                    descriptionGradient.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the image gallery for the given SKU and sizes it. When the product has videos, a
     * thumbnail entry for the first video is put in front of the SKU's own image list, which
     * changes that SKU's list in place.
     */
    private void createViewPager(final Sku sku) {
        if (product.Videos != null && product.Videos.size() > 0) {
            Image image = new Image();
            image.ImageUrl = "http://img.youtube.com/vi/" + product.Videos.get(0) + "/hqdefault.jpg";
            image.Label = product.Videos.get(0);

            // The URL check keeps repeated calls for the same SKU from inserting the video
            // thumbnail twice.
            boolean hasFoundVideo = false;
            for (int i = 0; i < sku.getImages().size(); i++) {
                if (image.ImageUrl.equals(sku.getImages().get(i).ImageUrl)) {
                    hasFoundVideo = true;
                }
            }
            if (!hasFoundVideo) {
                sku.getImages().add(0, image);
                playButton.setVisibility(View.VISIBLE);
            } else if (playButton.getVisibility() == View.GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Falls back to the product-level images when the SKU has none.
        if (sku.getImages().size() >= 1) {
            productViewPagerAdapter = new ProductViewPagerAdapter(sku.getImages(), ProductActivity.this, true);
        } else {
            productViewPagerAdapter = new ProductViewPagerAdapter(product.Images, ProductActivity.this, true);
        }

        // The pager and its container get the same height from getImageSize, so the gallery keeps
        // the configured aspect ratio.
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = getImageSize();

        ViewGroup.LayoutParams layoutParamsContainer = viewPagerContainer.getLayoutParams();
        layoutParamsContainer.height = getImageSize();

        viewPagerContainer.setLayoutParams(layoutParamsContainer);
        viewPager.setLayoutParams(layoutParams);

        viewPager.setAdapter(productViewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The play button shows only on pages whose image URL contains the video host
                // name, which is true for the inserted video thumbnail.
                if (productViewPagerAdapter != null && productViewPagerAdapter.getImages() != null && productViewPagerAdapter.getImages().size() > position
                        && productViewPagerAdapter.getImages().get(position).ImageUrl.contains("youtube")) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pageIndicator = findViewById(R.id.indicator);
        // A page indicator for a single page adds nothing, so it is shown only for two or more
        // pages.
        if (productViewPagerAdapter.getCount() > 1) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }

        // Measuring with 0 (unspecified) gives each view its natural height before layout has
        // happened.
        appBarLayout.measure(0, 0);
        toolbar_product.measure(0, 0);
        int tabLayoutHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        // The scroll offset at which the toolbar turns solid: app bar height minus toolbar height
        // minus a 32dp band. For example, 900px - 168px - 96px gives 636px at density 3.
        sizeImageAppBar = appBarLayout.getMeasuredHeight() - toolbar_product.getMeasuredHeight() - tabLayoutHeightPx;
    }

    /**
     * White is used only while expanded over the image with the gradient shadow; when the shadow
     * is hidden or the bar is collapsed, the theme's navigation item color keeps icons readable on
     * a plain background.
     */
    protected int getToolbarItensColor() {
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hideShadowInProduct) || !isExpanded) {
            return StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor();
        } else {
            return getResources().getColor(R.color.whiteColor);
        }
    }

    /**
     * Starting threshold before createViewPager measures the real one; the offset listener
     * compares against it.
     */
    private int sizeImageAppBar = 200;
    /**
     * Starts true because the app bar opens expanded; only the offset listener changes it, each
     * time just before fadeToolbar.
     */
    private boolean isExpanded = true;

    /**
     * Applies the look for the new isExpanded state. Expanding clears the title and fades the
     * toolbar out, recoloring icons at the start and end of the fade; collapsing shows the product
     * name as the title, recolors at once and fades in.
     */
    private void fadeToolbar() {
        final Animation animaFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        final Animation animaFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        if (isExpanded) {
            setTitle("");

            for (int i = 0; i < toolbar_product.getChildCount(); i++) {
                final View toolBarChild = toolbar_product.getChildAt(i);

                if (toolBarChild instanceof ImageButton) {
                    final ImageButton toolbarImageButton = (ImageButton) toolBarChild;
                    toolbarImageButton.setColorFilter(getToolbarItensColor());
                }
            }
            animaFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    colorizeToolbar();
                    // Only layer 0 of a layered cart icon is tinted, so its other layers keep
                    // their own colors.
                    if (cartItem != null && cartItem.getIcon() instanceof LayerDrawable) {
                        ((LayerDrawable) cartItem.getIcon()).getDrawable(0).setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
                    }

                    if (searchItem != null) {
                        searchItem.getIcon().setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    colorizeToolbar();
                    if (cartItem != null && cartItem.getIcon() instanceof LayerDrawable) {
                        ((LayerDrawable) cartItem.getIcon()).getDrawable(0).setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
                    }
                    if (searchItem != null) {
                        searchItem.getIcon().setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toolbar_product.startAnimation(animaFadeOut);
        } else {
            // product can still be null here if the app bar moves before a search returns, so the
            // title falls back to empty.
            setTitle(product != null ? product.getName() : "");
            colorizeToolbar();
            toolbar_product.setTitleTextColor(getToolbarItensColor());
            if (cartItem != null && cartItem.getIcon() instanceof LayerDrawable) {
                ((LayerDrawable) cartItem.getIcon()).getDrawable(0).setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
            }

            if (searchItem != null) {
                searchItem.getIcon().setColorFilter(getToolbarItensColor(), PorterDuff.Mode.SRC_IN);
            }

            for (int i = 0; i < toolbar_product.getChildCount(); i++) {
                final View toolBarChild = toolbar_product.getChildAt(i);

                if (toolBarChild instanceof ImageButton) {
                    final ImageButton toolbarImageButton = (ImageButton) toolBarChild;
                    toolbarImageButton.setColorFilter(getToolbarItensColor());
                }
            }
            animaFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    colorizeToolbar();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toolbar_product.startAnimation(animaFadeIn);
        }
    }

    /**
     * Returns the gallery height for the full screen width and the configured image aspect ratio.
     * With the default 300 wide by 400 high and a 1080px screen: 1080 * 400 / 300 = 1440px.
     */
    private int getImageSize() {
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final int width = size.x;
        Size image = new Size();
        image.setHeight(400);
        image.setWidth(300);

        // A configured size replaces the default. It is parsed as a Size from its string form, and
        // its width must not be zero, since it is the divisor below.
        Object image_size = StoreConfig.getInstance(this).getConfiguration(ConfigurationEnum.sizeImageProduct);
        if (image_size != null && !TextUtils.isEmpty(image_size.toString())) {
            Gson gson = new Gson();
            image = gson.fromJson(image_size.toString(), Size.class);
        }

        return ((width * image.getHeight()) / image.getWidth());
    }

    /**
     * Expanded shows either a transparent bar or a gradient over the image, depending on
     * hideShadowInProduct; collapsed uses the theme's solid navigation color.
     */
    protected void colorizeToolbar() {
        if (isExpanded) {
            if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hideShadowInProduct)) {
                toolbar_product.setBackgroundResource(R.color.transparent);
            } else {
                toolbar_product.setBackgroundResource(R.drawable.background_gradient);
            }
        } else {
            toolbar_product.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarColor().getFormattedColor());
        }
    }

    /**
     * Builds the configurable sections of the screen. Without an order configuration, none of them
     * are added.
     */
    protected void addViews() {
        Object order_views_json = StoreConfig.getInstance(this).getConfiguration(ConfigurationEnum.orderViewsInProdut);
        if (order_views_json == null || TextUtils.isEmpty(order_views_json.toString())) {
            return;
        }

        final Gson gson = new Gson();
        Type listType = new TypeToken<List<ProductDetailViewOrder>>() {
        }.getType();

        // The stored configuration object is turned back into JSON and parsed as
        // ProductDetailViewOrders, which turns it from a generic configuration value into the
        // typed model.
        String order_views_orders = gson.toJson(StoreConfig.getInstance(this).getConfiguration(ConfigurationEnum.orderViewsInProdut));

        ProductDetailViewOrders productDetailOrder = gson.fromJson(order_views_orders, ProductDetailViewOrders.class);

        if (productDetailOrder == null || productDetailOrder.getProductDetailOrders() == null || productDetailOrder.getProductDetailOrders().size() == 0) {
            return;
        }

        // Sections appear in the order their entries sort, since ProductDetailViewOrder is
        // Comparable; inactive entries are skipped below.
        Collections.sort(productDetailOrder.getProductDetailOrders());

        // Only the first section that reports it was added gets a title. The non-short-circuit |
        // is needed: with || the add method would be skipped once addedOnce is true and later
        // sections would never be added.
        boolean addedOnce = false;
        for (ProductDetailViewOrder detailViewOrder : productDetailOrder.getProductDetailOrders()) {
            if (detailViewOrder.isActive()) {
                switch (detailViewOrder.getType()) {
                    case 0:
                        addedOnce = addedOnce | addDescription(!addedOnce);
                        break;
                    case 1:
                        addedOnce = addedOnce | addVariations(!addedOnce);
                        break;
                    case 2:
                        addedOnce = addedOnce | addSpecifications(!addedOnce);
                        break;
                    case 3:
                        addedOnce = addedOnce | addCalculateFreight(!addedOnce);
                        break;
                    case 4:
                        addedOnce = addedOnce | addProductRating(!addedOnce);
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // Types 5 to 10 all become related product lists, with the type passed on
                        // in the request; they never affect addedOnce.
                        addRelatedProducts(detailViewOrder.getTitle(), detailViewOrder.getType());
                        break;
                    case 11:
                        addedOnce = addedOnce | addGift(!addedOnce);
                        break;
                }
            }
        }

        // Widgets such as the freight widget register in baseWidgets during this loop, after
        // createScreen may already have chosen a SKU, so the current selection is sent to them
        // here.
        setSelectedSku(selectedSku);

    }


    /**
     * Always adds the section, so it always takes the title when it is first.
     */
    private boolean addDescription(boolean showTitle) {
        final MibevelProductDescription mibevelProductDescription = new MibevelProductDescription(this, showTitle);
        mibevelProductDescription.setDescription(product.getDescription());
        productContainer.addView(mibevelProductDescription);

        return true;
    }

    /**
     * Adds a hidden gift widget at once and shows it only if the gift service returns at least one
     * gift, using the first one. It always reports true, so later sections get no title even when
     * no gift shows.
     */
    private boolean addGift(boolean showTitle) {
        final MibevelProductGift gift = new MibevelProductGift(this);

        // Asks about the selected SKU, or the first SKU when nothing is selected yet; the SKU's
        // first seller supplies the seller id.
        Sku sku = selectedSku == null ? product.getSkus().get(0) : selectedSku;

        DTOGetGifts dtoGetGifts = new DTOGetGifts(
                sku.getId(),
                product.getQuantity(),
                sku.getSellers().get(0).Id);

        Type listType = new TypeToken<List<ProductGift>>() {
        }.getType();

        ProductManager.INSTANCE.getGifts(dtoGetGifts, new ServiceObserver<List<ProductGift>>(listType) {
            @Override
            public void onSuccess(@NonNull List<ProductGift> productGifts) {
                if (productGifts.size() > 0) {
                    gift.setProductGift(productGifts.get(0));
                    gift.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(@NonNull MibevelError e) {
                Log.e("a", "a");
            }
        });

        productContainer.addView(gift);
        gift.setVisibility(View.GONE);
        return true;
    }

    /**
     * Freight is offered only for available products. The widget joins baseWidgets so it hears
     * each SKU selection change through setSelectedSku.
     */
    protected boolean addCalculateFreight(boolean showTitle) {
        if (!product.isAvailability()) {
            return false;
        }
        final MibevelProductFreight mibevelProductFreight = new MibevelProductFreight(this, product, showTitle);
        baseWidgets.add(mibevelProductFreight);
        productContainer.addView(mibevelProductFreight);
        return true;
    }

    /**
     * Root of the variation tree built in createProductionVariationTree; updateAllVariations walks
     * it from here using each widget's selected value.
     */
    protected ProductVariationTree root;

    /**
     * Builds the variation tree of the product (see ProductVariationTree.generate). Its node count
     * sizes the candidate array of updateAllVariations, so any one level's nodes always fit.
     */
    private void createProductionVariationTree() {
        root = ProductVariationTree.create();
        productVariationTreeSize = ProductVariationTree.generate(root, product);
    }

    /**
     * When false, updateAllVariations passes false as the enable flag to every variation widget's
     * updateList.
     */
    protected Boolean canEnableVariation = true;

    /**
     * Adds one widget per ordered variation and fills them from the variation tree. It returns
     * false without adding anything when related-product mode is on (buying then goes through the
     * SKU list screen), when the product has no variations, or when it has no ordering for them.
     */
    protected boolean addVariations(boolean showTitle) {

        if (isRelatedProductEnabled()) {
            return false;
        }

        if (product.getVariations() == null || product.getVariations().isEmpty()) {
            return false;
        }


        if (product.OrderedVarations == null || product.OrderedVarations.size() == 0) {
            Log.e(this.getLocalClassName(), "Possui variação, mas não possui ordenação!");
            return false;
        }

        // Index i of this array matches index i of the sorted OrderedVarations, which
        // updateAllVariations relies on; a variation whose type is not 0, 1 or 2 leaves a null
        // slot that the walk skips.
        variations = new MibevelProductVariation[product.OrderedVarations.size()];

        // The list is sorted before the tree is generated and before widgets are indexed, so both
        // see the same level order.
        Collections.sort(product.OrderedVarations);

        createProductionVariationTree();

        // Counts only when showTitle is true, so just the first widget built gets the title.
        int titleCount = 0;
        for (int i = 0; i < product.OrderedVarations.size(); i++) {
            switch (product.OrderedVarations.get(i).getType()) {
                case 0:
                    variations[i] = new MibevelProductVariationDefault(this, product.OrderedVarations.get(i), this, i, true, false, showTitle ? (titleCount++ == 0) : false);
                    productContainer.addView((MibevelProductVariationDefault) variations[i]);
                    break;
                case 1:
                    variations[i] = new MibevelProductVariationSize(this, product.OrderedVarations.get(i), this, i, true, false, showTitle ? (titleCount++ == 0) : false);
                    productContainer.addView((MibevelProductVariationSize) variations[i]);
                    break;
                case 2:

                    variations[i] = new MibevelProductVariationColor(this, product.getRealId(), product.OrderedVarations.get(i), this, i, true, false, showTitle ? (titleCount++ == 0) : false);
                    productContainer.addView((MibevelProductVariationColor) variations[i]);
                    break;
            }
        }


        // The first pass starts at level 0. Whether widgets may auto-select on price is the
        // inverse of canShowSingleVariation.
        updateAllVariations(0, !StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.canShowSingleVariation));

        // A notify-me widget is added when any SKU is unavailable and the store does not hide it;
        // that case counts as having added a section.
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hideNotifyMe) && hasSkuUnavailable()) {
            productContainer.addView(new MibevelNotifyMe(this, product, false));
            return true;
        }

        // Otherwise the section counts as added only when there is more than one SKU to choose
        // from.
        return product.getSkus().size() > 1;
    }

    /**
     * Uses Sku.isAvailable, not the seller-based isAvailable below; true as soon as one SKU is not
     * available.
     */
    private boolean hasSkuUnavailable() {
        for (int i = 0; i < product.Skus.size(); i++) {
            if (!product.Skus.get(i).isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A SKU counts as available only if its first seller has stock and a price above zero; null
     * SKUs and SKUs without sellers are not available.
     */
    private boolean isAvailable(Sku pSku) {
        if (pSku != null) {
            return pSku.getSellers() != null && !pSku.getSellers().isEmpty() && pSku.getSellers().get(0).Quantity > 0 && !(pSku.getSellers().get(0).Price <= 0);
        }
        return false;
    }

    /**
     * Adds one widget per active specification, after sorting them.
     */
    private boolean addSpecifications(boolean showTitle) {
        int titleCount = 0;

        if (product.OrderedSpecification == null) {
            return false;
        }
        Collections.sort(product.OrderedSpecification);
        for (int i = 0; i < product.OrderedSpecification.size(); i++) {
            if (product.OrderedSpecification.get(i).isActive()) {
                productContainer.addView(new MibevelSpecification(this, product.OrderedSpecification.get(i), (showTitle ? (titleCount++ == 0) : false)));
            }
        }

        // titleCount rises only when a title was requested, so true means a title was placed; with
        // showTitle false it returns false even when widgets were added.
        return titleCount > 0;
    }


    /**
     * Recomputes variation widgets from level startPosition on. It first walks the tree through
     * the selections of earlier levels, shows that node's SKU images, and sets selectedSku only
     * when every level is chosen. Then it collects the candidate nodes for each remaining level
     * and hands them to that level's widget. For example, with color then size, picking a color
     * calls this with 1, so selectedSku is cleared and the size widget gets that color's sizes;
     * picking a size calls it with 2, and the leaf SKU becomes selectedSku.
     */
    protected void updateAllVariations(int startPosition, boolean shouldSelectPrice) {
        ProductVariationTree reachedNode = root;

        // Stops early when a selection has no matching child, leaving reachedNode at the deepest
        // node matched.
        for (int i = 0; i < startPosition && i < product.OrderedVarations.size(); i++) {
            if (variations[i] == null) {
                continue;
            }
            final ProductVariationTree selectedNode = reachedNode.getNode(variations[i].getSelected());
            if (selectedNode == null) {
                break;
            }
            reachedNode = selectedNode;
        }

        // The gallery follows the deepest reached node, so choosing a color can switch images
        // before a size is chosen.
        createViewPager(product.getSkus().get(reachedNode.getSkuPosition()));
        // Reaching the level count means every variation has a selection, so the reached node
        // holds the final SKU.
        if (startPosition == product.OrderedVarations.size()) {
            setSelectedSku(reachedNode.getSku());
            showSku(selectedSku);
        } else {
            setSelectedSku(null);
        }

        // A work list that starts with the reached node; children found below are appended to it,
        // so later levels search deeper nodes.
        List<ProductVariationTree> variationsIds = new ArrayList<>();
        variationsIds.add(reachedNode);

        final ProductVariationTree[] trees = new ProductVariationTree[productVariationTreeSize];

        for (int pos = startPosition; pos < product.OrderedVarations.size(); pos++) {
            // Only the first level processed may set prices, from its first available candidate;
            // deeper levels start as already having a default.
            boolean hasDefaultSelected = (pos != startPosition);

            int trees_index = 0;
            for (int j = 0; j < variationsIds.size(); j++) {
                // A node's children are used for this level only if its first child's type equals
                // this level's variation, which skips nodes from other depths in the growing work
                // list.
                if (variationsIds.get(j).getChildsSize() != 0 && variationsIds.get(j).getNode(0).getType().equals(product.OrderedVarations.get(pos))) {
                    for (int k = 0; k < variationsIds.get(j).getChildsSize(); k++) {
                        if (!hasDefaultSelected && isAvailable(variationsIds.get(j).getNode(k).getSku())) {
                            setPrices(variationsIds.get(j).getNode(k).getSku());
                            hasDefaultSelected = true;
                        }

                        trees[trees_index++] = variationsIds.get(j).getNode(k);
                        // Adding to the list being looped over is deliberate: the j loop reaches
                        // these children too, in this pass and in the next level's pass.
                        variationsIds.add(variationsIds.get(j).getNode(k));
                    }
                }
            }

            // The widget is enabled only at the starting level and only if canEnableVariation
            // allows it. When updateList returns true, the whole computation restarts one level
            // deeper and this call ends.
            if (variations[pos] != null && variations[pos].updateList(trees, pos == startPosition && canEnableVariation, shouldSelectPrice)) {
                updateAllVariations(startPosition + 1, shouldSelectPrice);
                return;
            }
        }
    }

    /**
     * Depends on the same overall-rating flag that createScreen checks.
     */
    private boolean addProductRating(boolean showTitle) {
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowProductRatingOverall)) {
            productContainer.addView(new MibevelRatingProductList(this, product, showTitle));
            return true;
        }
        return false;
    }

    private void addRelatedProducts(final String pLabel, final int pType) {
        final RelatedProductRequest pServiceRequest = new RelatedProductRequest();
        pServiceRequest.setTitle(pLabel);
        // The real id must parse as an int; a non-numeric id throws NumberFormatException here.
        pServiceRequest.setProductId(Integer.parseInt(product.getRealId()));
        pServiceRequest.setType(pType);

        productContainer.addView(new MibevelRelatedProductList(ProductActivity.this, fastGridProductImplement, pServiceRequest));
    }

    /**
     * Runs in onCreate before a fetched product exists; fillFavorite and the favorite event
     * handler call the helper again later with the current product.
     */
    private void configFavorite() {
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasFavorite)) {
            favorite.setVisibility(View.VISIBLE);
            FavoriteCheckboxHelper.init(ProductActivity.this, favorite, product);
        } else {
            favorite.setVisibility(View.GONE);
        }
    }

    private void fillFavorite() {
        FavoriteCheckboxHelper.init(ProductActivity.this, favorite, product);
    }

    /**
     * Marks every SKU in the product with the same id as selected, then refreshes price, seller
     * name, reference code and EAN from the given SKU.
     */
    public void showSku(final Sku sku) {
        for (int i = 0; i < product.getSkus().size(); i++) {
            final String _skuId = product.getSkus().get(i).getId();
            if (_skuId != null && _skuId.equals(sku.getId())) {
                product.getSkus().get(i).setSelected(true);
            }
        }

        setPrices(sku);
        updateSellerName(sku);
        updateRefCod(sku);
        updateEan(sku);
    }

    /**
     * Available products get an enabled buy button, labelled to choose when related-product mode
     * is on. Unavailable ones show a disabled gray button in place of the quantity stepper.
     */
    protected void updateBuyButtonState() {
        if (product.isAvailability()) {
            if (isRelatedProductEnabled()) {
                buyButton.setText(R.string.label_product_choose);
            } else {
                buyButton.setText(R.string.label_product_buy);
            }
            buyButton.setClickable(true);
            buyButton.setEnabled(true);
            buyButton.setColor(UIColor.BUY);
        } else {
            buyQuantityButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText(R.string.label_product_unavailable);
            buyButton.setClickable(false);
            buyButton.setEnabled(false);
            buyButton.setCustomColor(ContextCompat.getColor(this, R.color.gray));
        }
    }

    /**
     * Shows the first seller's price for the SKU, a struck-through list price and discount when
     * the price is lower, and one line below that for installments or unit price.
     */
    public void setPrices(final Sku sku) {
        if (product.Availability) {
            // A discount shows only when the price differs from the list price and is below it; a
            // price above the list price is shown plainly.
            if (sku.getSellers().get(0).Price != sku.getSellers().get(0).ListPrice && sku.getSellers().get(0).Price <= sku.getSellers().get(0).ListPrice) {
                // Discount percent is 1 minus price over list price, times 100, rounded; for
                // example, 75 against 100 gives 25.
                discountLayout.setDiscount(Math.round((1 - (sku.getSellers().get(0).Price / sku.getSellers().get(0).ListPrice)) * 100));
                price.setText(Methods.floatToStringCurrency(ProductActivity.this, sku.getSellers().get(0).Price));
                listPrice.setText(Methods.floatToStringCurrency(ProductActivity.this, sku.getSellers().get(0).ListPrice));
                listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                listPrice.setVisibility(View.VISIBLE);
            } else {
                if (product.Availability) {
                    price.setText(Methods.floatToStringCurrency(ProductActivity.this, sku.getSellers().get(0).Price));
                    listPrice.setVisibility(View.GONE);
                } else {
                    price.setText(R.string.error_product_out_of_stock);
                    listPrice.setVisibility(View.GONE);
                }
            }

            // Installments show only when the best plan has more than one payment; otherwise the
            // unit price line or nothing is shown.
            if (sku.getSellers().get(0).BestInstallment != null && sku.getSellers().get(0).BestInstallment.getCount() > 1) {
                String language = "pt";
                String country = "BR";
                if (!TextUtils.isEmpty(StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.region))) {
                    // The region value is cut at fixed places, so it must have at least five
                    // characters: "pt-BR" gives language "pt" and country "BR".
                    language = StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.region).substring(0, 2);
                    country = StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.region).substring(3, 5);
                }

                NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale(language, country));
                String installmentPrice = numberFormat.format(sku.getSellers().get(0).BestInstallment.getValue());

                // For Brazil a space is added after "$", so a currency symbol ending in "$" is
                // followed by a space before the amount.
                if (TextUtils.equals(country, "BR") || TextUtils.equals(country, "br")) {
                    installmentPrice = installmentPrice.replace("$", "$ ");
                }

                installments.setText(getString(R.string.label_installments_up_to, sku.getSellers().get(0).BestInstallment.getCount(), installmentPrice));
                installments.setVisibility(View.VISIBLE);
            } else if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowWeightOfProduct) && sku.getMeasurementUnit() != null && sku.getMeasurementPrice() > 0) {
                installments.setText(getString(R.string.format_something_by_unit_type,
                        PriceFormatter.format(this, sku.getMeasurementPrice()),
                        sku.getMeasurementUnit()));
                installments.setTextColor(StoreTheme.getInstance(ProductActivity.this).getMibevelTheme().getMibevelColor().getFormattedColor());
                installments.setVisibility(View.VISIBLE);

            } else {
                installments.setVisibility(View.GONE);
            }

            StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasDiscountFlag);
        } else {
            price.setText(R.string.error_product_out_of_stock);
            listPrice.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen sku is not passed on: addProducts adds the field selectedSku with the chosen
     * quantity.
     */
    @Override
    public void onSelected(@NotNull Product product, @NotNull Sku sku, int quantity) {
        addProducts(product, quantity);
    }


    /*
    Metodos para carregar os campos referente a variação
     */
    @Override
    public void updateSelection(int position) {
        // The widget at the given position has changed its selection, so only the levels after it
        // are recomputed, with price auto-selection off.
        updateAllVariations(position + 1, false);
    }

    /**
     * Hidden when the store disables seller names or the SKU has no sellers; the first seller's
     * name is shown otherwise.
     */
    public void updateSellerName(final Sku sku) {
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.showSellerName) || sku.getSellers() == null || sku.getSellers().size() == 0) {
            sellerNameContainer.setVisibility(View.GONE);
        } else {
            sellerNameContainer.setVisibility(View.VISIBLE);
            sellerName.setText(sku.getSellers().get(0).Name);
        }
    }

    public void updateRefCod(final Sku sku) {
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasReferenceId) || sku.getReferenceId() == null || sku.getReferenceId().size() == 0) {
            cod.setVisibility(View.GONE);
            return;
        }

        String value = "";
        // If several references have the key "RefId" (any case), the last one wins.
        for (final ReferenceId reference : sku.getReferenceId()) {
            if (reference.getKey().equalsIgnoreCase("RefId")) {
                value = reference.getValue();
            }
        }

        if (TextUtils.isEmpty(value)) {
            cod.setVisibility(View.GONE);
        } else {
            cod.setVisibility(View.VISIBLE);

            // A configured custom label replaces the default string resource and is joined to the
            // value with ": ".
            final String labelRefId = StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.customProductReferenceIdText);

            if (TextUtils.isEmpty(labelRefId)) {
                cod.setText(getString(R.string.cod_ref, value));
            } else {
                String textRefId = labelRefId + ": " + value;
                cod.setText(textRefId);
            }
        }
    }

    /**
     * Shown only when the store enables EAN and the SKU has a non-empty EAN.
     */
    public void updateEan(final Sku sku) {
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasEan) || TextUtils.isEmpty(sku.getEan())) {
            ean.setVisibility(View.GONE);
        } else {
            ean.setVisibility(View.VISIBLE);
            ean.setText(getString(R.string.ean, sku.getEan()));
        }
    }

    /**
     * Null until a full SKU is chosen; buyProduct, addProducts and addGift read it, and it should
     * be changed only through setSelectedSku so the registered widgets hear of it.
     */
    protected Sku selectedSku = null;

    /**
     * The answer arrives in ratingResumeReturn, which swaps the spinner for the rating bar.
     */
    private void getRatingsOveral() {
        ProductRatings ratings = new ProductRatings();
        ratings.setId(product.getRealId());
        SearchService.getInstance(this).getProductRatingResume(ratings, ratingResumeReturn);
    }

    /**
     * Starts an add to cart. Related-product mode sends the product to the SKU list screen and
     * waits for its result; otherwise a selected SKU is needed, and without one the user is
     * scrolled to the first unchosen variation and told to pick one.
     */
    protected void buyProduct() {
        if (isRelatedProductEnabled()) {
            helper.getProductNotification().beginAddProduct();
            final Intent intent = new Intent(this, ProductSkuListActivity.class);
            intent.putExtra("ExtraProduct", new Gson().toJson(this.product));
            startActivityForResult(intent, CHOOSE_SKU_REQUEST);
            return;
        }

        // Products without variations always buy their first SKU.
        if (product.OrderedVarations == null || product.OrderedVarations.size() == 0) {
            setSelectedSku(product.getSkus().get(0));
        }
        if (selectedSku != null) {

            // With quantity selection on, the dialog's onSelected calls back into addProducts; any
            // earlier dialog is dismissed first so only one shows.
            if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasSelectQuantity)) {
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                chooseDialog = ChooseQuantitySkuDialog.create(this, this, product, ChooseQuantitySkuDialog.Type.CART, selectedSku);
                chooseDialog.show();
            } else {
                // Without the dialog, one unit is saved and sent to the cart service right away,
                // behind the loading dialog that addProducts' error path dismisses.
                new CartManager(this).saveSku(product, selectedSku, 1);
                Methods.setEvent(product.getId(), this, 8);
                showLoadingDialog();
                addProducts(product, 1);
            }

        } else {
            scrollToVariations();
            showDialogOnBuyError();
        }
    }

    /**
     * Tells the user to choose a model; scrollToVariationsWithDialog uses it too.
     */
    protected void showDialogOnBuyError() {
        final MibevelDialog mibevelDialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        mibevelDialog.setTitle(R.string.title_oops);
        mibevelDialog.setDescription(R.string.label_choose_model);
        mibevelDialog.setOkText(android.R.string.ok);
        mibevelDialog.show();
    }

    /**
     * Adds selectedSku in the given quantity to the cart service. On success the activity closes
     * with RESULT_OK; on failure it stays open and shows the error.
     */
    public void addProducts(@NotNull final Product product, int quantity) {
        br.com.mibevel.cart.manager.CartManager.INSTANCE.addProduct(this, product, selectedSku, quantity, new ServiceObserver<br.com.mibevel.provider.model.Cart>(br.com.mibevel.provider.model.Cart.class) {
            @Override
            public void onSuccess(@NonNull br.com.mibevel.provider.model.Cart cart) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(@NonNull MibevelError e) {
                ProductActivity.this.dismissLoadingDialog();
                ProductActivity.this.showError(e);
            }
        });
    }

    /**
     * Looks up the shopping-list module again, lets it decide whether an add may go ahead, and
     * only then opens a quantity dialog whose choice goes straight to the module.
     */
    private void addToList() {
        final Object addToShoppingList = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList");

        // A missing module, or one of the wrong type, makes the button do nothing.
        if (addToShoppingList == null || !(addToShoppingList instanceof ShoppingListAddProductInterface)) {
            return;
        }

        final ShoppingListAddProductInterface addProductInterface = (ShoppingListAddProductInterface) addToShoppingList;
        addProductInterface.doIfCanAddProduct(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // No listener is passed at creation; the one set next dismisses the dialog before
                // handing the choice to the module.
                final ChooseQuantitySkuDialog dialog = ChooseQuantitySkuDialog.create(ProductActivity.this, null, product, ChooseQuantitySkuDialog.Type.SHOPPING_LIST);
                dialog.setListener(new ChooseQuantitySkuDialog.Listener() {
                    @Override
                    public void onSelected(@NotNull Product product, @NotNull Sku sku, int quantity) {
                        dialog.dismiss();

                        addProductInterface.doAddProduct(ProductActivity.this, product, sku, quantity);
                    }
                });

                dialog.show();
                return null;
            }
        });
    }

    /*
     * Tratamento de evento de chamadas de serviços
     */

    SearchCallback.ProductReturn getProductCallback = new SearchCallback.ProductReturn() {
        @Override
        public void returnSuccess(@NonNull Product product) {
            dismissLoadingDialog();
            ProductActivity.this.product = product;

            createScreen();
            Methods.setEvent(ProductActivity.this.product.getId(), ProductActivity.this, 1);
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            dismissLoadingDialog();
            finish();
        }
    };

    /**
     * Receives every product search started in onCreate. The first result becomes the product; an
     * empty result or an error closes the screen, since there is nothing to show.
     */
    SearchCallback.SearchReturn searchCallback = new SearchCallback.SearchReturn() {
        @Override
        public void returnSuccess(@NonNull SearchResult pResult) {
            dismissLoadingDialog();
            if (pResult.getProducts() != null && pResult.getProducts().size() > 0) {
                product = pResult.getProducts().get(0);

                createScreen();
                Methods.setEvent(product.getId(), ProductActivity.this, 1);
            } else {
                finish();
            }
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            // The error toast is shown before finish, so the user sees why the screen closed.
            dismissLoadingDialog();
            showErrorReturn(e);
            finish();
        }
    };

    /**
     * Replaces the loading spinner with the average rating and the rating count. On error only a
     * toast is shown.
     */
    SearchCallback.RatingResumeReturn ratingResumeReturn = new SearchCallback.RatingResumeReturn() {
        @Override
        public void returnSuccess(@NonNull ProductRatingResume response) {
            progressBarRatingOverall.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            numberAvaliation.setVisibility(View.VISIBLE);

            numberAvaliation.setText(getResources().getString(R.string.product_ratings_resume, response.getCount()));
            ratingBar.setRating(response.getAverage());
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            showErrorReturn(e);
        }
    };

    /**
     * Variation widgets indexed by level; null until addVariations runs, which scrollToVariations
     * checks.
     */
    protected MibevelProductVariation variations[];
    /**
     * Kept so buyProduct can dismiss an earlier quantity dialog before showing a new one.
     */
    private ChooseQuantitySkuDialog chooseDialog = null;
    /**
     * Widgets that need every SKU selection change; setSelectedSku notifies each one.
     */
    private List<BaseProductScreenWidget> baseWidgets = new ArrayList<>();
    /**
     * Set only when the quantity stepper is used; onDestroy disposes it so the cart stream stops
     * calling into the finished activity.
     */
    private Disposable cartQuantityDisposable;

    /**
     * EventBus registration is paired with onStop, so favorite events reach the screen only while
     * it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onDestroy() {
        if (cartQuantityDisposable != null) {
            cartQuantityDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Finds the first variation widget with no selection, collapses the app bar so the content can
     * scroll, and scrolls to that widget; it does nothing when all are chosen.
     */
    @Override
    public void scrollToVariations() {
        if (variations != null) {
            for (MibevelProductVariation variation : variations) {
                if (variation != null && TextUtils.isEmpty(variation.getSelected())) {
                    appBarLayout.setExpanded(false);
                    ((NestedScrollView) findViewById(R.id.scroll)).smoothScrollTo(0, ((View) variation).getTop());
                    break;
                }
            }
        }
    }

    @Override
    public void scrollToVariationsWithDialog() {
        scrollToVariations();
        showDialogOnBuyError();
    }

    /**
     * A favorite change anywhere in the app refreshes this product's checkbox on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final FavoriteManager.FavoriteEvent event) {
        FavoriteCheckboxHelper.init(ProductActivity.this, favorite, product);
    }

    /**
     * Stores the SKU and tells every registered widget: onDeselectSku for null, onSelectSku
     * otherwise.
     */
    protected void setSelectedSku(@Nullable Sku sku) {
        this.selectedSku = sku;
        for (BaseProductScreenWidget widget : baseWidgets) {
            if (sku == null) {
                widget.onDeselectSku(product);
            } else {
                widget.onSelectSku(product, sku);
            }
        }
    }

    /**
     * Recomputes the product's cart quantity for the stepper. Passing a cart counts from it; null
     * counts from the current cart.
     */
    private void updateBuyButtonQuantity(final br.com.mibevel.provider.model.Cart addedCart) {
        // The stepper shows an indeterminate state until the count arrives.
        buyQuantityButton.setIndeterminate();
        // Each call starts its own background thread so the count is read off the main thread; the
        // thread ends itself after posting the result.
        final HandlerThread mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
        mHandlerThread.start();
        new Handler(mHandlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                final int quantity = addedCart == null ? fastGridProductImplement.getProductQuantityInCart(product) : fastGridProductImplement.getProductQuantityInCart(product, addedCart);
                // View changes must happen on the main thread, so the result is sent back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buyQuantityButton.setQuantity(quantity);
                    }
                });
                mHandlerThread.quit();
            }
        });
    }

    /**
     * Codes -3, -2 and -1 get fixed messages; any other code shows the error's own message.
     */
    private void showErrorReturn(final MibevelError error) {
        dismissLoadingDialog();
        switch (error.getCode()) {
            case -3:
                Toast.makeText(this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(this, "Sem internet!", Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * True only when the SHOPPING_LIST module returns an object of the expected interface that
     * reports itself enabled.
     */
    private boolean isShoppingListEnabled() {
        final Object addToShoppingList = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList");

        return addToShoppingList != null && addToShoppingList instanceof ShoppingListAddProductInterface && ((ShoppingListAddProductInterface) addToShoppingList).isEnabled();
    }

    private CartRepository getCartManager() {
        return CartRepository.Companion.getInstance(this);
    }

    private String getRelatedProductSpecification() {
        return StoreConfig.getString(ConfigurationEnum.enableProductRelatedSearch);
    }

    /**
     * Related-product mode is on when the store names a specification key and this product has
     * that specification; it sends buying to the SKU list screen and turns off variation widgets.
     */
    private boolean isRelatedProductEnabled() {
        final String relatedProductSpecification = getRelatedProductSpecification();
        return relatedProductSpecification != null && !relatedProductSpecification.isEmpty() && product != null && product.getSpecifications() != null && product.getSpecifications().containsKey(relatedProductSpecification);
    }
}
