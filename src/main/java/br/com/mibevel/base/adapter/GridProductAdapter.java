/*
 * Fills each product grid cell from the product's available SKU and seller: the name, flags,
 * prices, discount, installments, favorite box and either a buy button or a quantity stepper. Rows
 * are redrawn from three sources: the cart quantity stream, favorite events from the EventBus, and
 * the stepper's own callback after a cart change. Attaching to a RecyclerView, and that
 * RecyclerView's own window attach and detach, call resumeUpdates and pauseUpdates, which restart
 * or stop the worker thread, the bus registration and the cart subscription together. The list
 * passed in is kept by reference, and the mutation helpers change it in place.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.interfaces.GridProductListener;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelDiscountLayout;
import br.com.mibevel.base.widget.ResizableImageView;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface;
import br.com.mibevel.favorite.FavoriteCheckboxHelper;
import br.com.mibevel.favorite.FavoriteManager;
import br.com.mibevel.product.helper.ProductHelper;
import br.com.mibevel.product.widget.GridProductColorsView;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.enumeration.DisplayEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CollectionFlag;
import br.com.mibevel.provider.model.MibevelColor;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.UIColor;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MutableQuantityButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Binds the product grid rows. The constructor registers this adapter on the default EventBus and
 * starts a background HandlerThread. Each bind of a quantity-button row posts a cart lookup to
 * that thread, which is quit while the list is detached and replaced when it comes back.
 */
public class GridProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_WIDGET_VERTICAL is 1 and TYPE_WIDGET_HORIZONTAL defaults to 0. onCreateViewHolder only
     * tests for the horizontal value, so any other widgetType keeps the layout's own width.
     */
    public static int TYPE_WIDGET_VERTICAL = 1;
    public static int TYPE_WIDGET_HORIZONTAL;
    /**
     * Worker thread for the cart quantity lookups. pauseUpdates swaps in a fresh, unstarted
     * instance, and resumeUpdates starts it.
     */
    private HandlerThread thread = new HandlerThread(getClass().getSimpleName());
    /**
     * Only set when shouldShowMutableQuantityButton is on at construction. resumeUpdates
     * subscribes again only when this is non-null and already disposed.
     */
    private Disposable cartQuantityDisposable;
    DisplayEnum type;
    private Context context;
    private List<Product> products;
    private GridProductListener listener;
    private final boolean showShoppingList;
    private int widgetType = TYPE_WIDGET_VERTICAL;

    public GridProductAdapter(Context context, GridProductListener listener, List<Product> products, DisplayEnum type, int widgetType) {
        super();
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.type = type;
        this.widgetType = widgetType;
        EventBus.getDefault().register(this);

        final Object shoppingList = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList");
        // True only when the shopping list module returns an implementation that reports itself
        // enabled. A null result fails the instanceof test. This flag drives the visibility of
        // moreButtons and addList.
        showShoppingList = shoppingList != null && shoppingList instanceof ShoppingListAddProductInterface && ((ShoppingListAddProductInterface) shoppingList).isEnabled();
        // Started here, so on the first attach resumeUpdates finds the thread already past NEW and
        // does not start it again, because starting a Thread twice throws.
        thread.start();
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.shouldShowMutableQuantityButton)) {
            // Any cart quantity change redraws every row, so each visible stepper looks up its
            // quantity again.
            cartQuantityDisposable = CartManager.INSTANCE.getCartProductQuantityObservable().subscribe(new Consumer<Cart>() {
                @Override
                public void accept(Cart cart) throws Exception {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android
     * .view.ViewGroup, int)
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grid_product, parent, false);

        // Horizontal cells get a fixed width of 150 dp converted to pixels, for example 300 px at
        // a density of 2.0.
        if (widgetType == TYPE_WIDGET_HORIZONTAL) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());
            v.setLayoutParams(layoutParams);
        }
        return new Holder(v);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android
     * .support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        Holder holder = (Holder) viewHolder;
        showHolder(position, holder);
    }

    /**
     * Called by onBindViewHolder. Most views are set on both branches of each check, because a
     * recycled holder still carries the previous product's state.
     */
    protected void showHolder(final int position, final Holder holder) {
        //Get the product
        final Product product = products.get(position);
        holder.name.setText(product.getName());

        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasBuyInShelf)
                || showShoppingList) {
            holder.moreButtons.setVisibility(View.VISIBLE);
        } else {
            holder.moreButtons.setVisibility(View.GONE);
        }

        // addList is hidden here but never made visible in this method. Only the stepper's mode
        // callback shows it again.
        if (!showShoppingList) {
            holder.addList.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(product);
            }
        });

        // ExternalApis is told about the add before the listener handles the click.
        holder.addList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalApis.getInstance().sendAddProductToList(product, null);
                listener.clickAddList(product);
            }
        });

        // A configured buy text goes on both the plain button and the stepper. Without one, both
        // keep their layout text.
        if (!TextUtils.isEmpty(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.buyButtonText))) {
            holder.addCart.setText(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.buyButtonText));
            holder.mutableQuantityButton.setText(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.buyButtonText));
        }

        holder.addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickAddCart(product);
            }
        });

        //Favorite
        configFavorite(holder, product);

        // The SKU and seller chosen here feed the image, complement, price, stock and installment
        // steps below.
        Sku sku = ProductHelper.INSTANCE.getSkuAvailable(product);
        Seller availableSeller = ProductHelper.INSTANCE.getSellerAvailable(sku);

        //Product's image
        loadImage(holder.image, holder.loading, sku);

        // Set product's tag
        holder.flagText.setVisibility(View.GONE);
        // Each flag slot is cleared first. This cancels any pending Picasso load, so an image for
        // the previous product cannot land in a reused view.
        clearFlag(holder.flagLeft);
        clearFlag(holder.flagRight);
        clearFlag(holder.flagBottomRight);
        clearFlag(holder.flagBottomLeft);
        clearFlag(holder.flagMiddleRight);
        clearFlag(holder.flagMiddleLeft);
        // Each active flag fills the slot its position selects: 0 left, 1 right, 2 bottom right, 3
        // bottom left, 4 the text badge, 5 middle right, 6 middle left. Other positions are
        // ignored, and a later flag with the same position replaces an earlier one.
        if (product.Collection != null) {
            for (int i = 0; i < product.Collection.size(); i++) {
                CollectionFlag collectionFlag = product.Collection.get(i);

                if (collectionFlag.isActive()) {
                    switch (collectionFlag.getPosition()) {
                        case 0:
                            Picasso.with(context).load(product.Collection.get(i).getImage()).fit().centerInside()
                                    .into(holder.flagLeft);
                            break;
                        case 1:
                            Picasso.with(context).load(product.Collection.get(i).getImage()).fit().centerInside()
                                    .into(holder.flagRight);
                            break;
                        case 2:
                            Picasso.with(context).load(product.Collection.get(i).getImage()).fit().centerInside()
                                    .into(holder.flagBottomRight);
                            break;
                        case 3:
                            Picasso.with(context).load(product.Collection.get(i).getImage()).fit().centerInside()
                                    .into(holder.flagBottomLeft);
                            break;
                        case 4:
                            // The text badge falls back to the theme's discount flag colors when
                            // the flag carries none.
                            final MibevelColor textColor = collectionFlag.getTextColor();
                            final MibevelColor backgroundColor = collectionFlag.getBackgroundColor();
                            holder.flagText.setTextColor(textColor != null ? textColor.getFormattedColor() :
                                    StoreTheme.getInstance(context).getMibevelTheme().
                                            getDiscountFlagTextColor().
                                            getFormattedColor());
                            holder.flagText.setBackgroundColor(backgroundColor != null ? backgroundColor.getFormattedColor() :
                                    StoreTheme.getInstance(context).getMibevelTheme().
                                            getDiscountFlagColor().
                                            getFormattedColor());
                            holder.flagText.setText(collectionFlag.getText());
                            holder.flagText.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            Picasso.with(context).load(product.Collection.get(i).getImage()).fit().centerInside()
                                    .into(holder.flagMiddleRight);
                            break;
                        case 6:
                            Picasso.with(context).load(product.Collection.get(i).getImage()).fit().centerInside()
                                    .into(holder.flagMiddleLeft);
                            break;
                    }
                }
            }
        }

        // Show complement name
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasShowProductComplementName)) {
            holder.complement.setVisibility(View.VISIBLE);
        } else {
            holder.complement.setVisibility(View.GONE);
        }

        // The complement text is set even when the view is hidden, so a recycled row never keeps
        // the previous SKU's complement.
        if (TextUtils.isEmpty(sku.getComplementName())) {
            holder.complement.setText("");
        } else {
            holder.complement.setText(sku.getComplementName());
        }

        // Show price
        holder.price.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor());
        holder.installment.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor());

        // The discount is the rounded percentage off the list price. For example, Price 75 and
        // ListPrice 100 give a percentage of 75 and a discount of 25. A price equal to the list
        // price gives 0.
        float percentage = availableSeller.Price / availableSeller.ListPrice * 100;
        int discount = Math.round(100 - percentage);
        holder.discountLayout.setDiscount(discount);


        // Adjust margin
        holder.colorsView.setProduct(product);
        // In List display the name gets a 70 px top margin, since setMargins takes pixels. The
        // struck-through label is cleared when there is no markdown.
        if (type == DisplayEnum.List) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
            p.setMargins(0, 70, 0, 0);
            holder.name.setLayoutParams(p);
            if (availableSeller.ListPrice == availableSeller.Price) {
                holder.discount.setText("");
            }
        }
        // Check if the product is disabled (out of stock, etc)
        if (!(availableSeller.Quantity > 0 && availableSeller.Price > 0)) {
            holder.discount.setText("");
            holder.price.setText(R.string.error_product_out_of_stock);
            holder.addCart.setEnabled(false);
            holder.addCart.setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.disabled_item));
        } else {
            // This condition holds only when Price is below ListPrice. The list price is then
            // shown struck through beside the selling price, both read from the SKU's first
            // seller.
            if (availableSeller.Price != availableSeller.ListPrice && !(availableSeller.Price > availableSeller.ListPrice)) {
                holder.discount.setText(
                        Methods.floatToStringCurrency(context, sku.getSellers().get(0).ListPrice));
                holder.discount.setPaintFlags(holder.discount.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price.setText(Methods.floatToStringCurrency(context, sku.getSellers().get(0).Price));
            } else {
                holder.discount.setText("");
                holder.price.setText(
                        Methods.floatToStringCurrency(context, sku.getSellers().get(0).Price));

            }
            holder.addCart.setEnabled(true);
            holder.addCart.setColor(UIColor.BUY);
        }

        Boolean hideInstallment = StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hideInstallmentOnProducts);

        final Boolean shouldShowBrand = StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.showProductBrand);
        if (shouldShowBrand) {
            holder.brand.setVisibility(View.VISIBLE);
            holder.brand.setText(product.Brand);
        } else {
            holder.brand.setVisibility(View.GONE);
        }

        // The branches are checked in order. First come installments, when there are at least 2
        // and they are not hidden: a count of 3 fills the resource with 3 and the locale currency
        // string from getInstallment. Next comes a unit price, when enabled and the SKU has a unit
        // and a positive measurement price. Otherwise the label is empty.
        if (availableSeller.BestInstallment != null
                && availableSeller.BestInstallment.getCount() > 1
                && !hideInstallment) {
            holder.installment.setText(context.getResources().getString(R.string.label_product_installments,
                    availableSeller.BestInstallment.getCount(), getInstallment(availableSeller))
            );
        } else if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.shouldShowWeightOfProduct) &&
                sku.getMeasurementUnit() != null && sku.getMeasurementPrice() > 0) {
            holder.installment.setText(context.getString(R.string.format_something_by_unit_type, PriceFormatter.format(context, sku.getMeasurementPrice()), sku.getMeasurementUnit()));
            // The unit price uses the theme's main color instead of the price label color set
            // earlier in this method. The next bind sets the label color back.
            holder.installment.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getMibevelColor().getFormattedColor());
        } else {
            holder.installment.setText("");
        }

        // The stepper replaces the buy button only when the store enables it and the product is in
        // stock with exactly one SKU.
        if (availableSeller.Quantity > 0 && availableSeller.Price > 0 &&
                StoreConfig.getInstance(context).
                        getConfigurationBoolean(ConfigurationEnum.shouldShowMutableQuantityButton)
                && product.getSkus() != null && product.getSkus().size() == 1) {
            holder.mutableQuantityButton.setVisibility(View.VISIBLE);
            holder.addCart.setVisibility(View.GONE);

            holder.mutableQuantityButton.setOnQuantityChanged(new MutableQuantityButton.OnQuantityChanged() {
                @Override
                public void onQuantityChanged(int newQuantity) {
                    // After the cart changes, the callback rebinds the row at the holder's
                    // current position, unless the row has left the list.
                    listener.changeCartQuantity(product, newQuantity, null, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // The position captured at bind time may be stale by the time the cart
                            // call finishes, so the holder's live adapter position is read here.
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                notifyItemChanged(currentPosition);
                            }
                            return null;
                        }
                    });
                }
            });
            // In indeterminate mode the add-to-list button is hidden. Leaving that mode restores
            // it only when the shopping list is available.
            holder.mutableQuantityButton.setOnModeChanged(new MutableQuantityButton.OnModeChanged() {
                @Override
                public void onModeChanged(boolean indeterminate) {
                    if (indeterminate) {
                        holder.addList.setVisibility(View.GONE);
                    } else {
                        if (showShoppingList) {
                            holder.addList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // quantityProductId holds the id of the product this holder's quantity belongs to. The quantity
            // resets to 0 only when the holder moves to a different product. Rebinding the same
            // product keeps the last value while the lookup runs.
            if (holder.quantityProductId == null || product.getRealId().compareTo(holder.quantityProductId) != 0) {
                holder.quantityProductId = product.getRealId();
                holder.mutableQuantityButton.setQuantity(0);
            }
            // The stepper stays indeterminate until the worker's lookup posts the real quantity
            // back.
            holder.mutableQuantityButton.setIndeterminate();
            // Look up the cart quantity off the main thread, then show it on the main thread
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // getProductQuantityInCart runs on the worker thread. Views are only touched
                    // inside the post to the main looper.
                    final int quantity = listener.getProductQuantityInCart(product);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            holder.mutableQuantityButton.setQuantity(quantity);
                        }
                    });
                }
            });
        } else {
            // A recycled holder may have shown the stepper, so this branch hides it and shows the
            // buy button.
            holder.mutableQuantityButton.setVisibility(View.GONE);
            holder.addCart.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the SKU's first image, using a URL built for the view's current image size. Success
     * hides the loading overlay, and failure leaves it visible. Both callbacks return false, so
     * Glide still sets the target itself.
     */
    private void loadImage(ResizableImageView imageView, final View loadingProgressBar, Sku sku) {
        int width = imageView.getImageWidth();
        int height = imageView.getImageHeight();
        Glide.with(imageView).load(sku.getImages().get(0).getUrl(width, height)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingProgressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }

    /**
     * The favorite box is shown only when favorites are enabled. In that case the holder is marked
     * non-recyclable, and FavoriteCheckboxHelper binds the checkbox to the product.
     */
    private void configFavorite(Holder holder, Product product) {

        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasFavorite)) {
            holder.setIsRecyclable(false);
            holder.favorite.setVisibility(View.VISIBLE);
            FavoriteCheckboxHelper.init(context, holder.favorite, product);

        } else {
            holder.favorite.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Follows the RecyclerView's own window attach and detach. A list that keeps this adapter but
     * leaves the window still pauses, and resumes when it returns.
     */
    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            resumeUpdates();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            pauseUpdates();
        }
    };

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnAttachStateChangeListener(attachStateListener);
        // The constructor has already registered on the bus, so the first attach does not trigger
        // a full refresh.
        resumeUpdates();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(attachStateListener);
        pauseUpdates();
    }

    /**
     * Restarts what pauseUpdates stopped. Each step checks state first, so repeated calls do no
     * extra work. Registering on the bus again also redraws all rows, because favorite events sent
     * while unregistered were missed.
     */
    private void resumeUpdates() {
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            notifyDataSetChanged();
        }
        if (cartQuantityDisposable != null && cartQuantityDisposable.isDisposed()) {
            cartQuantityDisposable = CartManager.INSTANCE.getCartProductQuantityObservable().subscribe(new Consumer<Cart>() {
                @Override
                public void accept(Cart cart) throws Exception {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * quitSafely lets lookups already queued run before the looper ends, and an unstarted thread
     * is installed for the next resume. Unregistering and disposing stop row refreshes while the
     * list is detached.
     */
    private void pauseUpdates() {
        if (thread.isAlive()) {
            thread.quitSafely();
            thread = new HandlerThread(getClass().getSimpleName());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (cartQuantityDisposable != null) {
            cartQuantityDisposable.dispose();
        }
    }

    private void clearFlag(ImageView flag) {
        Picasso.with(context).cancelRequest(flag);
        flag.setImageDrawable(null);
    }

    /**
     * Formats the best installment value as currency for the configured region, defaulting to pt
     * and BR. The region's characters 0 to 2 are read as the language and 3 to 5 as the country,
     * so "en_US" gives en and US.
     */
    private String getInstallment(Seller seller) {
        String language = "pt";
        String country = "BR";

        if (!TextUtils.isEmpty(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region))) {
            language = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region).substring(0, 2);
            country = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region).substring(3, 5);
        }

        Locale locale = new Locale(language, country);
        String installments = NumberFormat.getCurrencyInstance(locale).format(seller.BestInstallment.getValue());

        //for Brazilian support
        if (TextUtils.equals(country, "BR") || TextUtils.equals(country, "br")) {
            installments = installments.replace("$", "$ ");
        }

        return installments;
    }

    /**
     * Getters & Setters
     */

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Replaces the list reference without notifying, so the caller has to notify the adapter
     * itself.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void add(Product p) {
        insert(p, products.size());
    }

    /**
     * pos may range from 0 to the current size, and add uses the size to append. Only the inserted
     * row is announced.
     */
    public void insert(Product p, int pos) {
        products.add(pos, p);
        this.notifyItemInserted(pos);
    }

    public void remove(int pos) {
        products.remove(pos);
        this.notifyItemRemoved(pos);
    }

    public void clear() {
        // The size is read before clearing, so the removal notice covers every former row. An
        // empty list gives a zero-length range.
        int size = products.size();
        products.clear();
        this.notifyItemRangeRemoved(0, size);
    }

    /**
     * Appends to the end of the held list, then redraws all rows rather than announcing a range.
     */
    public void addAll(List<Product> products) {
        int size = this.products.size();
        this.products.addAll(size, products);
        this.notifyDataSetChanged();
    }

    /**
     * Favorite Event
     */
    @Subscribe
    public void onFavoriteEvent(FavoriteManager.FavoriteEvent event) {
        // Any favorite change from the bus redraws all rows, so each checkbox matches it. Events
        // only arrive between resume and pause, while the adapter is registered.
        notifyDataSetChanged();
    }


    /**
     * Holder
     */
    public class Holder extends RecyclerView.ViewHolder {

        private MibevelDiscountLayout discountLayout;
        private CheckBox favorite;
        private ResizableImageView image;
        private ImageView flagBottomLeft;
        private ImageView flagMiddleLeft;
        private ImageView flagBottomRight;
        private ImageView flagMiddleRight;
        private ImageView flagLeft;
        private ImageView flagRight;

        private TextView name;
        private TextView brand;
        private TextView complement;
        private TextView discount;
        private TextView price;
        private TextView installment;
        private TextView flagText;
        private LinearLayout moreButtons;
        private MibevelButton addList;
        private MibevelButton addCart;
        private RelativeLayout loading;
        private MutableQuantityButton mutableQuantityButton;

        private GridProductColorsView colorsView;

        private String quantityProductId;

        public Holder(View itemView) {
            super(itemView);

            // Setup the page
            discountLayout = itemView.findViewById(R.id.adapter_grid_product_discount_layout);
            favorite = itemView.findViewById(R.id.adapter_grid_product_favorite);

            // Setup the images
            image = itemView.findViewById(R.id.adapter_grid_product_image);
            flagBottomLeft = itemView.findViewById(R.id.adapter_grid_product_flag_bottom_left);
            flagMiddleLeft = itemView.findViewById(R.id.adapter_grid_product_flag_middle_left);
            flagBottomRight = itemView.findViewById(R.id.adapter_grid_product_flag_bottom_right);
            flagMiddleRight = itemView.findViewById(R.id.adapter_grid_product_flag_middle_right);
            flagLeft = itemView.findViewById(R.id.adapter_grid_product_flag_left);
            flagRight = itemView.findViewById(R.id.adapter_grid_product_flag_right);

            // Setup the text
            name = itemView.findViewById(R.id.adapter_grid_product_name);
            brand = itemView.findViewById(R.id.adapter_grid_product_brand);
            complement = itemView.findViewById(R.id.adapter_grid_product_complement);
            discount = itemView.findViewById(R.id.adapter_grid_product_discount);
            price = itemView.findViewById(R.id.adapter_grid_product_price);
            installment = itemView.findViewById(R.id.adapter_grid_product_installment);
            flagText = itemView.findViewById(R.id.adapter_grid_product_flag_text);
            moreButtons = itemView.findViewById(R.id.adapter_grid_product_more_buttons);
            addList = itemView.findViewById(R.id.adapter_grid_product_add_list);
            addCart = itemView.findViewById(R.id.adapter_grid_product_add_cart);
            // loading uses the generic id R.id.loading and is the overlay that loadImage hides
            // once the image is ready.
            loading = itemView.findViewById(R.id.loading);
            mutableQuantityButton = itemView.findViewById(R.id.adapter_grid_product_cart_quantity);

            //Setup colors
            colorsView = itemView.findViewById(R.id.adapter_grid_product_colors);
        }
    }
}
