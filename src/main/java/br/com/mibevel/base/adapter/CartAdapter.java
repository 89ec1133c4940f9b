/*
 * Drives a RecyclerView that shows one row per non-gift cart item, followed by a single footer,
 * all bound from the Cart passed to setItem. Row controls change quantities locally and collect
 * the changed items in updateItems. A Handler-posted Runnable then sends them to the CartListener
 * in one batch, 500 ms after the last tap. The footer holds the gift card prompt, coupon, gifts,
 * freight simulation by postal code, an optional employee entry and a pickup notice, each shown or
 * hidden by StoreConfig flags and resource booleans. Cart changes, from deletes to freight and
 * coupon requests, go out through the CartListener, which is the Context given to the constructor,
 * and its action mode locks the row and footer controls.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.dialog.GiftCardDescriptionDialog;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.cart.widget.CartGiftsWidget;
import br.com.mibevel.cart.widget.MibevelCoupon;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.model.SalesChannelSimple;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.helper.Mask;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String CREATE_INSTANCE = "CartAdapterCreateInstance";
    /**
     * View type ids returned by getItemViewType. FOOTER is used only for the position one past the
     * last item.
     */
    protected static final int FOOTER = 0, OTHER = 1;
    protected Cart cart;
    /**
     * Non-gift items of the current cart. setItem refills this same list instance, and positions 0
     * to size-1 map to item rows.
     */
    protected List<CartItem> cartItems;
    /**
     * Items whose quantity changed since the last batch, with at most one entry per cart item
     * position. The runnable sends this list and then replaces it.
     */
    protected List<CartItem> updateItems;
    protected CartListener listener;
    private Context context;
    /**
     * Debounce pair built in createTimers. Every quantity tap removes the pending runnable and
     * posts it again, so only the last tap within 500 ms triggers a send.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Theme color used for the offering description once an offering bundle is chosen.
     */
    private int mibevelColor;
    /**
     * This flag belongs to the adapter, not to a holder. The zip-code mask watcher is added only
     * on the first footer bind, to the footer holder bound at that time.
     */
    private boolean postalCodeTextWatchInitied = false;

    /**
     * Callbacks for every user action in the list. The adapter sends no cart change itself and
     * only reads getActionMode to lock controls.
     */
    public interface CartListener {

        void clickCartItem(CartItem item);

        void clickGift();

        void updateCartItem(List<CartItem> item);

        void deleteCartItem(List<CartItem> item);

        void startOffering(CartItem item);

        void removeOffering(CartItem item, int position);

        void addOffering(Offering itemOffering, int position);

        void calculateFreight(String postalCode);

        boolean getActionMode();

        void applyCoupon(String couponCode);

        void addEmployee(String employeeId);

        void removeEmployee(Employee employeeId);
    }

    /**
     * The context must implement CartListener, or the cast throws ClassCastException. createTimers
     * calls new Handler(), which binds to the constructing thread's Looper and throws on a thread
     * without one.
     */
    public CartAdapter(Context context) {
        super();
        this.context = context;
        listener = (CartListener) context;
        updateItems = new ArrayList<>();
        cartItems = new ArrayList<>();

        createTimers();

        final StoreTheme theme = StoreTheme.getInstance(context);
        mibevelColor = theme.getMibevelTheme().getMibevelColor().getFormattedColor();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any other view type ends in the RuntimeException below, so getItemViewType must return
        // only FOOTER or OTHER.
        if (viewType == FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart_footer, parent, false);
            return new Footer(view);
        }

        if (viewType == OTHER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart, parent, false);
            return new Holder(view);
        }

        throw new RuntimeException("Could not inflate layout");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof Holder) {
            showHolder((Holder) holder, pos);
        } else if (holder instanceof Footer) {
            showFooter((Footer) holder);
        }
    }

    /**
     * Binds one item row. The listeners capture the CartItem object itself rather than the
     * position, and each bind replaces the listeners set by the previous one.
     */
    protected void showHolder(final Holder holder, final int position) {
        final CartItem item = cartItems.get(position);

        // Gift items are hidden and return before any listener is bound. setItem already leaves
        // gifts out of cartItems.
        if (item.isGift()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Items flagged notRemovableFromCart lose the delete button, and selectedCartItem also
        // refuses to select them.
        if (item.notRemovableFromCart) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }

        holder.name.setText(item.getName());

        holder.quantity.setText(String.valueOf(item.getQuantity()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.clickCartItem(item);
            }
        });

        // The list price is shown struck through only when it is above the sale price. For
        // example, a list price of 100 and a price of 80 shows both, while 80 and 80 hides the
        // list price.
        if (item.getListPrice() > item.getPrice()) {
            holder.listPrice.setVisibility(View.VISIBLE);
            holder.listPrice.setText(Methods.floatToStringCurrency(context, item.getListPrice()));
            holder.listPrice.setPaintFlags(holder.listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.listPrice.setVisibility(View.GONE);
        }

        holder.price.setText(Methods.floatToStringCurrency(context, item.getPrice()));

        holder.price.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor());

        // Only the normal typeface is ever set here. When the flag is true, the typeface from the
        // layout is kept.
        if (!context.getResources().getBoolean(R.bool.MIBEVEL_SHOW_CART_PRODUCT_PRICE_IN_BOLD)) {
            holder.price.setTypeface(null, Typeface.NORMAL);
        }

        // Both the measurement and the price per unit need the config flag and a non-empty
        // measurement. The price per unit is only shown when it is non-zero.
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.shouldShowWeightOfProduct) &&
                !TextUtils.isEmpty(item.getMeasurement())) {

            holder.measurement.setVisibility(View.VISIBLE);
            holder.measurementPrice.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getMeasurement())) {
                holder.measurement.setText(item.getMeasurement());}

            // A measurement price of 0 hides the per-unit line, while the measurement text itself
            // stays visible.
            if (item.getMeasurementPrice() != 0) {
                holder.measurementPrice.setText(context.getResources().getString(R.string.format_something_by_unit_type,
                        Methods.floatToStringCurrency(context, item.getMeasurementPrice()), item.getMeasurementUnit()));
            } else {
                holder.measurementPrice.setVisibility(View.GONE);
            }
        } else {
            holder.measurement.setVisibility(View.GONE);
            holder.measurementPrice.setVisibility(View.GONE);
        }

        // The loading overlay hides only when the image loads successfully and stays visible on
        // error. item.getImage() must be non-null here.
        Picasso.with(context).load(item.getImage().ImageUrl).fit().centerInside().into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.loading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
        });

        configureOffering(holder, item);

        // The squared UI format swaps the rounded background for the flat-button border.
        Drawable background = ContextCompat.getDrawable(context, R.drawable.rectangle_radius);

        if (StoreTheme.getInstance(context).getUIFormat() == UIFormat.SQUARED) {

            background = ContextCompat.getDrawable(context, R.drawable.border_flat_button);
        }

        int backgroundColor = ContextCompat.getColor(context, R.color.background_color);

        // mutate() gives this row its own drawable state, so the MULTIPLY filter does not tint
        // other views that loaded the same resource.
        background.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        holder.quantityLayout.setBackground(background);

        // Reads the current count back from the quantity text, adds one, updates the item object
        // and queues it. For example, three taps from 1 within 500 ms send a single update with
        // quantity 4.
        holder.moreQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quantity = Integer.parseInt(holder.quantity.getText().toString());
                quantity++;
                holder.quantity.setText(String.format(context.getResources().getConfiguration().locale, "%d", quantity));

                ExternalApis.getInstance().sendIncreaseProductQuantity(item.getName(), quantity);

                item.setQuantity(quantity);

                updateItem(item);

                // Cancelling before posting is what creates the 500 ms debounce: only the runnable
                // from the last tap runs.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 500);
            }
        });

        holder.lessQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quantity = Integer.parseInt(holder.quantity.getText().toString());

                // This button never takes the quantity below 1. At 1 the tap does nothing, and
                // removing the item is left to the delete button.
                if (quantity <= 1) {
                    return;
                }

                quantity--;
                holder.quantity.setText(String.format(context.getResources().getConfiguration().locale, "%d", quantity));

                ExternalApis.getInstance().sendDecreaseProductQuantity(item.getName(), quantity);

                item.setQuantity(quantity);

                updateItem(item);

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 500);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single delete uses the same list-based callback as a batch delete of selected
                // items, here with one entry.
                List<CartItem> itens = new ArrayList<>();
                itens.add(item);

                listener.deleteCartItem(itens);
            }
        });

        // selectedLayout marks items picked for batch deletion through selectedCartItem.
        if (item.isSelected()) {
            holder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectedLayout.setVisibility(View.GONE);
        }

        // Clickability is set after every listener is attached, because View.setOnClickListener
        // makes a view clickable again. Reversing the order would undo the lock in action mode.
        if (listener.getActionMode()) {
            holder.offeringLayout.setClickable(false);
            holder.moreQuantity.setClickable(false);
            holder.lessQuantity.setClickable(false);
            holder.delete.setClickable(false);
        } else {
            holder.offeringLayout.setClickable(true);
            holder.moreQuantity.setClickable(true);
            holder.lessQuantity.setClickable(true);
            holder.delete.setClickable(true);
        }

    }

    /**
     * Decides the offering panel from the first offering only. No offerings, an empty list or a
     * first offering of type 0 hides the panel; type 2 is a gift package toggle, and type 1 opens
     * the warranty flow through startOffering.
     */
    protected void configureOffering(final Holder holder, final CartItem item) {

        if (item.getOfferings() == null || item.getOfferings().size() <= 0 ||
                item.getOfferings().get(0).getType() == 0) {

            holder.offeringLayout.setVisibility(View.GONE);
            // The height is forced to 0 as well as GONE, and set back to WRAP_CONTENT below. That
            // way a recycled row whose panel was hidden shows it again at full height.
            ViewGroup.LayoutParams params = holder.offeringLayout.getLayoutParams();
            params.height = 0;
            holder.offeringLayout.setLayoutParams(params);

            return;
        }

        holder.offeringLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams offeringParams = holder.offeringLayout.getLayoutParams();
        offeringParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.offeringLayout.setLayoutParams(offeringParams);

        // Type 2: gift package offering
        if (item.getOfferings().get(0).getType() == 2) {

            // hasBundle is captured at bind time, and the click uses it to choose between remove
            // and add. The row must be rebound after the cart changes for the toggle to flip.
            final boolean hasBundle = item.getBundles() != null && item.getBundles().size() > 0;

            if (hasBundle) {

                holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_package_selected_title));
                holder.offeringDescription.setText(context.getString(R.string.offering_package_title));
                holder.offeringDescription.setTextColor(mibevelColor);

            } else {

                holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_package_title));
                holder.offeringDescription.setText(context.getString(R.string.offering_package_text));
                holder.offeringDescription.setTextColor(context.getResources().getColor(R.color.dark_gray));

            }

            holder.offeringLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (hasBundle) {

                        // Removal passes the first bundle and the item's own position value, not
                        // the adapter position.
                        listener.removeOffering(item.getBundles().get(0), item.getPosition());

                    } else {

                        // The package event is sent to ExternalApis only when adding, not when
                        // removing.
                        ExternalApis.getInstance().sendInsertPackageForGift(item.getOfferings().get(0).getName());

                        listener.addOffering(item.getOfferings().get(0), item.getPosition());
                    }

                }
            });

        // Type 1: warranty offering
        } else if (item.getOfferings().get(0).getType() == 1) {

            // When a warranty is chosen, the description shows the first bundle's name in the
            // theme color.
            if (item.getBundles() != null && item.getBundles().size() > 0) {

                holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_warranty_selected_title));
                holder.offeringDescription.setText(item.getBundles().get(0).getName());
                holder.offeringDescription.setTextColor(mibevelColor);

            } else {

                holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_warranty_title));
                holder.offeringDescription.setText(context.getString(R.string.offering_warranty_text));
                holder.offeringDescription.setTextColor(context.getResources().getColor(R.color.dark_gray));

            }

            holder.offeringLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both the chosen and the unchosen warranty states open the same flow; adding
                    // or dropping the warranty is left to the listener.
                    listener.startOffering(item);

                }
            });

        }
    }

    private void showFooter(final Footer holder) {

        // Order matters here. configureActionMode runs after showGift has set the gift click
        // listener, so that listener does not undo its setClickable(false); showFreight then sets
        // the postal-code field's enabled state again.
        showGiftCard(holder);
        showCoupon(holder);
        showGift(holder);

        configureActionMode(holder);

        showFreight(holder);

        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.HasAddEmployee)) {

            showAddEmployee(holder);

        }

        // When only pickup is allowed and a sales channel is selected, the pickup notice shows
        // that channel's name and address.
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasOnlyWithdraw)) {

            SalesChannelSimple salesChannelSimple = SalesChannelController.INSTANCE.getSelectedSalesChannel();

            if (salesChannelSimple != null) {

                holder.withdrawCartContainer.setVisibility(View.VISIBLE);
                String description = context.getResources().getString(R.string.format_cart_withdraw_description,
                        salesChannelSimple.getName(), salesChannelSimple.getAddress());
                holder.withdrawCartDescription.setText(description);

            }
        }
    }

    protected void showFreight(final Footer holder) {

        // canUpdateFreight stays false while this method writes to the postal-code field, so the
        // mask callback does not request freight for text set by the bind. It is set to true at
        // the end.
        holder.canUpdateFreight = false;

        // Webview checkout or the hide flag hides the whole freight block and skips the
        // postal-code setup below.
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasWebviewCheckout) ||
                StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.shouldHideFreightInCart)) {

            holder.freightLayout.setVisibility(View.GONE);
            return;

        }

        int postalCodeLenght = StoreConfig.getInstance(context).getConfigurationInteger(ConfigurationEnum.postalCodeLenght);

        holder.freightLayout.setVisibility(View.VISIBLE);

        List<FreightBySeller> freights = ContainerDeliveryFieldsHelper.getSellers(cart);

        float minPrice = 0f, maxPrice = 0f;
        // minMinutes starts at a large sentinel so that the first seller's estimate replaces it
        // through Math.min.
        int minMinutes = 99999999, maxMinutes = 0;
        boolean valid = true;

        // Sums the price range and merges the delivery estimate of every seller's selected freight
        if (freights != null && freights.size() > 0) {

            // Prices add up across sellers, while the time range takes the fastest and slowest
            // estimate. For example, ranges (10,15) and (5,5) with estimates of 120 and 300
            // minutes give the price pair (15,20) and minutes (120,300). One seller with no
            // selected freight makes the whole result invalid.
            for (FreightBySeller freightsBySeller : freights) {
                if (freightsBySeller.getSelectedFreight() != null) {
                    Pair<Float,Float> priceRange = ContainerDeliveryFieldsHelper.getFreightPriceRange(freightsBySeller.getSelectedFreight(),
                            freightsBySeller.getSelectedFreight().getSelectedDeliveryWindows());
                    minPrice+= priceRange.getFirst();
                    maxPrice+= priceRange.getSecond();
                    minMinutes = Math.min(minMinutes, freightsBySeller.getSelectedFreight().getFinalShippingEstimateInMinutes());
                    maxMinutes = Math.max(maxMinutes, freightsBySeller.getSelectedFreight().getFinalShippingEstimateInMinutes());
                } else {
                    valid = false;
                    break;
                }
            }
        } else {
            valid = false;
        }

        // Freight text is written only when the sum is valid and the cart has at least one
        // freight; otherwise the labels keep what they already held.
        if (valid && cart != null && cart.getShipping() != null && cart.getShipping().getAllFreights() != null && !cart.getShipping().getAllFreights().isEmpty()) {

            holder.freightPrice.setTextColor(
                    StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor()
            );

            holder.freightPrice.setText(
                    ContainerDeliveryFieldsHelper.formatFreightPriceForList(context, new Pair<>(minPrice, maxPrice))
            );

            String freightDelivery =
                    ContainerDeliveryFieldsHelper.formatFreightDeliveryForSimulation(
                            context,
                            new Pair<>(minMinutes, maxMinutes)
                    );

            // An empty delivery text falls back to the zero-estimate string.
            if(freightDelivery.isEmpty()) {
                holder.freightLabel.setText(context.getResources().getString(R.string.freight_estimate_zero));
            } else {
                holder.freightLabel.setText(freightDelivery);
            }

            if (cart.getShipping().getSelectedAddress() != null
                    &&
                    !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getPostalCode())) {
                String fixedText = cart.getShipping().getSelectedAddress().getPostalCode();
                // With an 8-digit postal-code setting, a stored code of 6 to 8 characters gets a
                // hyphen after the fifth character. For example, 12345678 becomes 12345-678.
                if (postalCodeLenght == 8 && fixedText != null && fixedText.length() > 5 && fixedText.length() < 9) {
                    fixedText = fixedText.substring(0, 5) + "-" + fixedText.substring(5, fixedText.length());
                }
                holder.cep.setText(fixedText);
                holder.cep.setSuccess(true);
            }
        }

        // Leaves room for the hyphen added by the zip code mask
        if (postalCodeLenght == 8) {
            postalCodeLenght++;
        }

        // A configured length of 0 or less adds no length filter. For example, a setting of 8
        // becomes a limit of 9 characters after the step above.
        if (postalCodeLenght > 0) {
            holder.cep.setFilters(new InputFilter[]{new InputFilter.LengthFilter(postalCodeLenght)});
        }

        // Mask.create builds a watcher from the zip-code mask string. Its onTextReachMaxSize
        // callback requests freight only while canUpdateFreight is true, and clears the flag
        // first, so one completed code gives one request per bind.
        if (!postalCodeTextWatchInitied) {

            postalCodeTextWatchInitied = true;

            TextWatcher cepWatcher = Mask.create(context.getResources()
                    .getString(R.string.mask_zip_code), holder.cep, new Mask.Callback() {
                @Override
                public void onTextReachMaxSize() {
                    if (holder.canUpdateFreight) {
                        holder.canUpdateFreight = false;
                        holder.cep.setError(null);
                        listener.calculateFreight(holder.cep.getText().toString());
                    }
                }
            });

            holder.cep.addTextChangedListener(cepWatcher);

        }

        // Unlike the mask watcher, the editor action listener is replaced on every bind.
        holder.cep.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // On DONE, empty text clears the success mark, the error and both freight texts. A
                // length that differs from the mask string's length shows an error, and a
                // full-length code requests freight.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String postalCodeFiltered = textView.getText().toString();
                    if (postalCodeFiltered.length() == 0) {
                        holder.cep.setSuccess(false);
                        holder.cep.setError(null);
                        holder.freightLabel.setText(null);
                        holder.freightPrice.setText(null);
                    } else if (postalCodeFiltered.length() != context
                            .getResources().getString(R.string.mask_zip_code).length()) {
                        holder.cep.setSuccess(false);
                        holder.cep.setError(context.getResources().getString(R.string.please_type_valid_postal_code));
                        // Returning true marks DONE as handled, so the default DONE handling is
                        // skipped while the error is shown.
                        return true;
                    } else {
                        // canUpdateFreight is set to false first, so the mask callback cannot send
                        // a second request for the same code before the next bind.
                        holder.canUpdateFreight = false;
                        listener.calculateFreight(textView.getText().toString());
                    }
                }

                return false;
            }
        });

        // Editing of the postal code follows the cart's own permission and action mode, and is set
        // on every bind.
        holder.cep.setEnabled(cart.isCanEditData() && !listener.getActionMode());
        holder.cep.setClickable(cart.isCanEditData());
        // This is set last, after every change the bind makes to the field, so only later edits
        // can reach the mask callback's freight request.
        holder.canUpdateFreight = true;
    }

    /**
     * Either the configuration flag or the resource boolean hides the gift card entry. Otherwise,
     * the prompt includes the configured gift card name, or an empty string when none is set.
     */
    protected void showGiftCard(Footer holder) {

        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.disableGiftCard)
                || context.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_HAS_GIFT_CARD_BUTTON_IN_CART)) {

            holder.giftCardButton.setVisibility(View.GONE);

        } else {

            String giftCardName = StoreConfig.getInstance(context)
                    .getConfigurationString(ConfigurationEnum.giftCardName);

            holder.askGiftCard.setText(context.getString(R.string.do_you_have_gift_card, giftCardName == null ? "" : giftCardName));

            holder.giftCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is built on every tap, and nothing from it returns to the
                    // adapter.
                    GiftCardDescriptionDialog dialog = new GiftCardDescriptionDialog(context);
                    dialog.show();

                }
            });
        }
    }

    protected void showGift(Footer holder) {
        // The gift widget is shown only when the cart lists at least one gift, and it receives the
        // whole cart.
        if (cart.getGifts() != null && cart.getGifts().size() != 0) {
            holder.giftLayout.setVisibility(View.VISIBLE);

            holder.giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.clickGift();
                }
            });

            holder.giftLayout.setCart(cart);
        } else {
            holder.giftLayout.setVisibility(View.GONE);
        }
    }

    private void showCoupon(Footer holder) {

        // Three switches hide the coupon widget: webview checkout and the two disable-coupon
        // resource booleans.
        if ((StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasWebviewCheckout)) ||
                context.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CHECKOUT) || context.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CART)) {

            holder.mibevelCoupon.setVisibility(View.GONE);
            return;

        }

        holder.mibevelCoupon.setVisibility(View.VISIBLE);

        // The first callback applies a typed code, and the second passes an empty code to
        // applyCoupon.
        holder.mibevelCoupon.config(cart, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String couponCode) {
                listener.applyCoupon(couponCode);
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                listener.applyCoupon("");
                return null;
            }
        });
    }

    private void showAddEmployee(final Footer holder) {
        if ((StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasWebviewCheckout)) ||
                !StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.HasAddEmployee)) {
            holder.addEmployeeLayout.setVisibility(View.GONE);
            return;
        }

        holder.addEmployeeLayout.setVisibility(View.VISIBLE);

        // The filled state, with the employee's name and a remove button, needs an employee with a
        // non-empty name and a non-null open text on the cart. Otherwise the input form is shown.
        if (cart.getEmployee() != null && cart.getOpenText() != null && !TextUtils.isEmpty(cart.getEmployee().getName())) {
            holder.employeeName.setText(cart.getEmployee().getName());
            holder.employeeCompleteContainer.setVisibility(View.VISIBLE);
            holder.employeeFormContainer.setVisibility(View.GONE);
            holder.removeEmployeeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.employeeCompleteContainer.setVisibility(View.GONE);
            holder.employeeFormContainer.setVisibility(View.VISIBLE);
            holder.removeEmployeeContainer.setVisibility(View.GONE);
        }

        // The previous watcher is removed before a new one is added, so a recycled footer holds
        // only one. The watcher clears the success mark as soon as the text starts to change.
        holder.addEmployee.removeTextChangedListener(holder.employeeWatcher);
        holder.employeeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                holder.addEmployee.setSuccess(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.addEmployee.addTextChangedListener(holder.employeeWatcher);

        // DONE sends the typed text as the employee id. The listener returns false, so the default
        // DONE handling still runs.
        holder.addEmployee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    listener.addEmployee(textView.getText().toString());
                }

                return false;
            }
        });

        holder.removeEmployeeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal sends a new Employee that carries only the cart id.
                Employee e = new Employee();
                e.setCartId(cart.getId());
                listener.removeEmployee(e);
            }
        });
    }

    /**
     * In action mode the coupon, gifts and postal code are locked. Outside action mode, the postal
     * code follows the cart's edit permission.
     */
    private void configureActionMode(Footer holder) {

        if (listener.getActionMode()) {
            holder.mibevelCoupon.setEnabled(false);
            holder.giftLayout.setClickable(false);
            holder.cep.setEnabled(false);
        } else {
            holder.mibevelCoupon.setEnabled(true);
            holder.giftLayout.setClickable(true);
            holder.cep.setEnabled(cart.isCanEditData());
        }
    }

    @Override
    public int getItemCount() {
        // With no cart or no items the list is empty, footer included. Otherwise the footer adds
        // one position; for example, 3 items give 4 positions with the footer at position 3.
        if (cart == null || cartItems == null || cartItems.size() <= 0) {
            return 0;
        }
        return cartItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return FOOTER;
        } else {
            return OTHER;
        }
    }

    /**
     * Merges by CartItem position, so a second change to the same item only updates the queued
     * quantity. A batch therefore never holds two entries for one position.
     */
    protected void updateItem(CartItem item) {

        boolean itemExists = false;

        for (int i = 0; i < updateItems.size(); i++) {
            if (updateItems.get(i).getPosition() == item.getPosition()) {
                updateItems.get(i).setQuantity(item.getQuantity());
                itemExists = true;
                break;
            }
        }

        if (!itemExists) {
            updateItems.add(item);
        }
    }

    private boolean isPositionFooter(int position) {
        return position == cartItems.size();
    }

    private void createTimers() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                listener.updateCartItem(updateItems);
                // The list is replaced rather than cleared, so the list the listener just received
                // keeps its contents.
                updateItems = new ArrayList<>();
            }
        };
    }

    /**
     * Collects the items marked by selectedCartItem, in list order, for a batch delete.
     */
    public List<CartItem> getDeleteItens() {
        List<CartItem> deleteItens = new ArrayList<>();
        for (CartItem item : cartItems) {
            if (item.isSelected()) {
                deleteItens.add(item);
            }
        }

        return deleteItens;
    }

    /**
     * Unmarks every item and redraws the whole list, footer included.
     */
    public void clearDeleteItens() {

        for (int i = 0; i < cartItems.size(); i++) {
            cartItems.get(i).setSelected(false);
        }

        notifyDataSetChanged();
    }

    /**
     * cartSimples must be non-null. Gifts are filtered out, so positions here differ from those in
     * cart.getItems() whenever a gift comes before an item.
     */
    public void setItem(Cart cartSimples) {
        this.cart = cartSimples;
        cartItems.clear();

        for (CartItem item : cartSimples.getItems()) {
            if (!item.isGift()) {
                cartItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public Cart getItem() {
        return cart;
    }

    /**
     * Toggles an item's selection for batch deletion and redraws only that row. Items flagged
     * notRemovableFromCart are left untouched.
     */
    public void selectedCartItem(int pos) {
        final CartItem itemSelected = cartItems.get(pos);

        if (itemSelected.notRemovableFromCart) {
            return;
        }

        itemSelected.setSelected(!itemSelected.isSelected());

        notifyItemChanged(pos);
    }

    /**
     * Returns the live list, not a copy, and setItem refills this same instance.
     */
    public List<CartItem> getCartItems() {
        return cartItems;
    }

    /**
     * Looks up the row views once per inflated view, so binding only has to set values.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private ImageView image, delete;
        public ImageView moreQuantity, lessQuantity;
        private TextView name, listPrice, measurement, measurementPrice;
        public TextView price;
        private TextView quantity;
        private RelativeLayout loading;
        private LinearLayout offeringLayout;
        private TextView offeringTitle, offeringDescription;
        private RelativeLayout selectedLayout;
        public View quantityLayout;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.adapter_cart_product_image);
            loading = (RelativeLayout) itemView.findViewById(R.id.adapter_cart_product_image_loading);
            delete = (ImageView) itemView.findViewById(R.id.adapter_cart_product_delete_button);
            moreQuantity = (ImageView) itemView.findViewById(R.id.adapter_cart_product_more_quantity);
            lessQuantity = (ImageView) itemView.findViewById(R.id.adapter_cart_product_less_quantity);
            name = (TextView) itemView.findViewById(R.id.adapter_cart_product_name);
            listPrice = (TextView) itemView.findViewById(R.id.adapter_cart_product_list_price);
            price = (TextView) itemView.findViewById(R.id.adapter_cart_product_price);
            quantity = (TextView) itemView.findViewById(R.id.adapter_cart_product_quantity);
            offeringLayout = (LinearLayout) itemView.findViewById(R.id.adapter_cart_product_offering_layout);
            offeringTitle = (TextView) itemView.findViewById(R.id.adapter_cart_product_offering_title);
            measurement = (TextView) itemView.findViewById(R.id.adapter_cart_measurement);
            measurementPrice = (TextView) itemView.findViewById(R.id.adapter_cart_product_price_per_unity);
            offeringDescription = (TextView) itemView.findViewById(R.id.adapter_cart_product_offering_description);
            selectedLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_cart_product_selected);
            quantityLayout = itemView.findViewById(R.id.quantity_selector);
        }
    }

    /**
     * Holds the footer views plus per-holder state. canUpdateFreight gates freight requests from
     * the mask watcher, and employeeWatcher is kept so that a rebind can remove it.
     */
    public static class Footer extends RecyclerView.ViewHolder {

        public CartGiftsWidget giftLayout;
        private MibevelEditText cep;
        private MibevelCoupon mibevelCoupon;
        private LinearLayout freightLayout;
        private TextView freightLabel, employeeName;
        private TextView freightPrice;
        private MibevelEditText addEmployee;
        private TextWatcher employeeWatcher;
        private LinearLayout addEmployeeLayout, removeEmployeeContainer;
        private TextView addEmployeeLabel;
        private LinearLayout employeeCompleteContainer;
        private TextInputLayout employeeFormContainer;
        private ImageButton employeeDelete;
        public View giftCardButton;
        public TextView askGiftCard;
        public ImageView imageAskGiftCard;
        private LinearLayout withdrawCartContainer;
        private TextView withdrawCartDescription;

        private boolean canUpdateFreight = true;

        public Footer(View v) {
            super(v);

            giftLayout = (CartGiftsWidget) v.findViewById(R.id.adapter_cart_footer_gift);
            cep = (MibevelEditText) v.findViewById(R.id.adapter_cart_footer_cep);
            freightLayout = (LinearLayout) v.findViewById(R.id.adapter_cart_footer_freight_layout);
            freightLabel = (TextView) v.findViewById(R.id.adapter_cart_footer_freight_label);
            employeeName = (TextView) v.findViewById(R.id.adapter_cart_footer_add_employee_name);
            freightPrice = (TextView) v.findViewById(R.id.adapter_cart_footer_freight_price);
            addEmployee = (MibevelEditText) v.findViewById(R.id.adapter_cart_footer_add_employee);
            addEmployeeLayout = (LinearLayout) v.findViewById(R.id.adapter_cart_footer_add_employee_layout);
            removeEmployeeContainer =
                    (LinearLayout) v.findViewById(R.id.adapter_payment_footer_remove_employee_button);
            addEmployeeLabel = (TextView) v.findViewById(R.id.adapter_cart_footer_add_employee_label);
            employeeCompleteContainer =
                    (LinearLayout) v.findViewById(R.id.adapter_cart_footer_add_employee_complete_container);
            employeeFormContainer =
                    (TextInputLayout) v.findViewById(R.id.adapter_cart_footer_add_employee_form_container);
            giftCardButton = v.findViewById(R.id.adapter_cart_footer_gift_card_layout);
            withdrawCartDescription = (TextView) v.findViewById(R.id.withdraw_cart_description);
            withdrawCartContainer = (LinearLayout) v.findViewById(R.id.withdraw_cart_container);
            askGiftCard = (TextView) v.findViewById(R.id.button_ask_gift_card);
            imageAskGiftCard = (ImageView) v.findViewById(R.id.image_ask_gift_card);
            mibevelCoupon = (MibevelCoupon) v.findViewById(R.id.adapter_cart_footer_mibevel_coupon);

        }
    }

}
