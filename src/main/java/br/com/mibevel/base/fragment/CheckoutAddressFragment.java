/*
 * Runs the checkout step where the user picks a shipping address from a horizontal pager and, per
 * seller, a freight and delivery window, before moving on. The cart is read from the local
 * CartManager store. Each CartService call returns a fresh cart to a callback that saves it,
 * replaces the cart field and re-renders the price footer and the delivery section through
 * configAddress. With a single seller, ContainerDeliveryFieldsHelper shows the freight and window
 * fields; with several sellers, a RecyclerView fed by CheckoutMultiFreightAdapter shows one row
 * per seller. Adding or editing an address opens AddressClientActivity for a result. When the cart
 * data cannot be edited, a login redirect comes first, and onActivityResult then attaches the
 * client token. The host context must implement MibevelCheckoutController.Listener, which receives
 * updateSteps, lastStepPossible and nextStep.
 */
package br.com.mibevel.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.AddressClientActivity;
import br.com.mibevel.base.CheckoutSellersDeliveryActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.AddressSelectItemAdapter;
import br.com.mibevel.base.adapter.CheckoutMultiFreightAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.dialog.RemoveProductsFromCartInCheckoutDialog;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.DeliveryWindow;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.model.MultiFreightRequestItem;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.gson.Gson;
import com.pixplicity.multiviewpager.MultiViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the per-seller freight rows, the single-seller delivery fields and the
 * address cards in the pager, so all user choices come back into this fragment.
 */
public class CheckoutAddressFragment extends MibevelBaseFragment implements CheckoutMultiFreightAdapter.Listener,
        ContainerDeliveryFieldsHelper.Listener, AddressSelectItemAdapter.AddressSelectItemAdapterListener {

    /**
     * Request code for opening the address form; on return, onActivityResult reloads the cart and
     * highlights the last address.
     */
    public final static int ADD_ADDRESS = 1232;
    /**
     * Passed to the login redirect from the add button; after a successful login, onActivityResult
     * attaches the client token and opens the address form again with ADD_ADDRESS.
     */
    public final static int ADD_ADDRESS_AFTER_LOGIN = 1233;
    /**
     * Request code for editing an address card; on return, onActivityResult reloads the cart
     * through init.
     */
    public final static int EDIT_ADDRESS = 1234;
    /**
     * Passed to the login redirect from an address card click; a successful result attaches the
     * client token the same way as ADD_ADDRESS_AFTER_LOGIN.
     */
    public final static int EDIT_ADDRESS_AFTER_LOGIN = 1235;
    protected CartManager cartManager;
    /**
     * Replaced by cartManager.getCart() in init and onCreateView, and by every successful
     * CartService callback, so it normally mirrors the stored cart.
     */
    protected Cart cart;
    private MultiViewPager pager;
    private MibevelCartPricesFooter footer;
    private Button add_address;
    private LinearLayout placeholder_address;
    protected Button go_to_paymenyt_button;
    private boolean canSelectTime = false;
    private boolean timeSelected = false;
    private String cartId;
    protected NestedScrollView scroll;
    private String address_selected_date_id = "";
    /**
     * Debounce timer for pager swipes; it is cancelled on each new page selection and in
     * onDestroyView.
     */
    private CountDownTimer waitTimer;
    /**
     * Index, in the filtered addresses list, of the address currently highlighted and sent to the
     * cart; it starts at 0 and is compared with the settled page before another address is sent.
     */
    private int positionSelected = 0;
    private MibevelCheckoutController.Listener checkoutInterface;
    private View view;
    /**
     * Filtered list that backs the pager adapter, so a pager position is an index into this list,
     * not into the cart's raw address list.
     */
    private List<ClientAddress> addresses;
    private CheckoutMultiFreightAdapter adapterMultiFreight;
    private RecyclerView viewMultiFreight;
    /**
     * Per-seller freight data built in configAddress. A size of 1 selects the single-seller
     * layout, and index 0 is the seller that onFreightSelect and onDeliveryWindowSelect update.
     */
    private List<FreightBySeller> listMultiFreightSellers;
    private ContainerDeliveryFieldsHelper deliveryHelper;

    /**
     * Handles the cart returned after an address is sent. It saves the cart before rendering so
     * that a later init reads the same data, then refreshes the footer and delivery section and
     * tells the host to update its steps.
     */
    protected CartCallback.CartReturn addAddressReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            dismissLoadingDialog();

            cartManager.saveCart(cart);
            CheckoutAddressFragment.this.cart = cart;
            createScreen(CheckoutAddressFragment.this.cart);
            configAddress(CheckoutAddressFragment.this.cart);

            // The toast is shown only when the first message has text, but the whole message list
            // is passed to it.
            if (CheckoutAddressFragment.this.cart.getMessages() != null
                    && CheckoutAddressFragment.this.cart.getMessages().size() > 0
                    && CheckoutAddressFragment.this.cart.getMessages().get(0).getMessage() != null) {

                toast.setMessages(CheckoutAddressFragment.this.cart.getMessages());
                toast.show();
            }
            checkoutInterface.updateSteps();
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            dismissLoadingDialog();
            showError(e);
        }
    };

    private MibevelToastNotification toast;

    /**
     * Runs after the client token is attached following a login. It decides whether the client
     * data is complete enough to stay on this step.
     */
    CartCallback.CartReturn addClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);
            // Starts true so that the document requirement applies only when the store's
            // hasDocument configuration is on.
            boolean hasDocument = true;

            if (StoreConfig.getInstance(getContext()).getConfigurationBoolean(ConfigurationEnum.hasDocument)) {
                hasDocument = cart != null && cart.getClient() != null && !TextUtils.isEmpty(cart.getClient().getDocument());
            }

            // A null cart or client, a missing required document, or an empty first name, last
            // name or phone sends the user back through lastStepPossible. For example, with
            // hasDocument on and an empty document, hasDocument becomes false and init is never
            // called.
            if (cart == null || cart.getClient() == null || !hasDocument
                    || TextUtils.isEmpty(cart.getClient().getFirstName())
                    || TextUtils.isEmpty(cart.getClient().getLastName())
                    || TextUtils.isEmpty(cart.getClient().getPhone())) {
                checkoutInterface.lastStepPossible();
            } else {
                // All client data is present, so the stored cart (just saved above) is reloaded
                // into the screen.
                init();
            }
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            dismissLoadingDialog();
            showError(e);
        }
    };

    private boolean disableEditAddress = false;
    private boolean disableAddAddress = false;

    /**
     * The arguments bundle is empty, and nothing in this fragment reads it.
     */
    public static CheckoutAddressFragment newInstance() {
        Bundle args = new Bundle();
        CheckoutAddressFragment fragment = new CheckoutAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cart manager and host listener are created here because onCreateView, onResume and
        // the callbacks all use them.
        super.onCreate(savedInstanceState);
        cartManager = new CartManager(getContext());
        // The host context must implement MibevelCheckoutController.Listener, or this cast throws.
        checkoutInterface = (MibevelCheckoutController.Listener) getContext();
        // A single notification instance for the activity, reused by every callback that shows
        // server messages.
        toast = MibevelToastNotification.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // init runs on every resume, so returning from the address form, the login or the seller
        // delivery screen rebuilds the pager and delivery section from the stored cart.
        init();
        // Initialised here and disposed in onPause, so the two calls always pair across the
        // resumed period.
        ExternalApis.getInstance().initialize(getContext());
        ExternalApis.getInstance().sendScreen(getActivity(), getString(R.string.screen_name_checkout_address));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases what onResume initialised.
        ExternalApis.getInstance().dispose(getContext());
    }

    @Override
    public void onDestroyView() {
        // Stops a pending debounce so its onFinish does not send an address or touch the pager
        // after the view is gone.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_checkout_address, container, false);
        add_address = (Button) view.findViewById(R.id.add_address);
        footer = (MibevelCartPricesFooter) view.findViewById(R.id.cart_footer);
        placeholder_address = (LinearLayout) view.findViewById(R.id.placeholder_address);
        pager = (MultiViewPager) view.findViewById(R.id.mvp_add);
        go_to_paymenyt_button = (Button) view.findViewById(R.id.go_to_paymenyt_button);
        scroll = (NestedScrollView) view.findViewById(R.id.scroll);
        // Built through a protected factory so a subclass can supply its own helper; this fragment
        // receives its events.
        deliveryHelper = createContainerDeliveryFieldsHelper(view.findViewById(R.id.container_delivery_fields), this);

        // Tint the add button background white
        Drawable wrappedDrawable = DrawableCompat.wrap(add_address.getBackground());
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable with the same tinted drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            add_address.setBackground(wrappedDrawable);
        } else {
            add_address.setBackgroundDrawable(wrappedDrawable);
        }

        Methods.hideKeyboard(getContext(), go_to_paymenyt_button);

        // Until onResume calls init, the cart holds only the stored id; the end of this method
        // replaces it with cartManager.getCart().
        cartId = cartManager.getCartId();
        cart = new Cart();
        cart.setId(cartId);

        // The placeholder shows and the pager hides until init finds at least one filtered
        // address.
        showAddressPlaceholder();

        // Stores configured with hasOnlyWithdraw get the withdraw wording for the section title.
        if (StoreConfig.getInstance(getContext()).getConfigurationBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
            TextView label_address_title = (TextView) view.findViewById(R.id.label_address_title);
            label_address_title.setText(getResources().getString(R.string.label_address_title_withdraw));
        }

        /*
         * Add address
         */
        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cart whose data cannot be edited requires a login first. OK redirects with
                // ADD_ADDRESS_AFTER_LOGIN, and Cancel only closes the dialog.
                if (!cart.isCanEditData()) {
                    final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);

                    dialog.setTitle(R.string.title_oops);
                    dialog.setDescription(R.string.error_login_add_address);

                    dialog.setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            RedirectController.redirect(getActivity(), ModuleName.LOGIN, ADD_ADDRESS_AFTER_LOGIN);
                        }
                    });

                    dialog.setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    Intent addressClient = new Intent(getActivity(), AddressClientActivity.class);
                    addressClient.putExtra("IsFromCheckout", true);

                    // Both branches request ADD_ADDRESS with the add_address_cart flag. When an
                    // address is already selected, it is also sent, serialized with Gson, under
                    // ClientAddressExtra.
                    if (cart.getShipping().getSelectedAddress() == null) {
                        addressClient.putExtra("add_address_cart", true);
                        getActivity().startActivityForResult(addressClient, ADD_ADDRESS);
                    } else {
                        Gson gson = new Gson();
                        addressClient.putExtra("ClientAddressExtra", gson.toJson(cart.getShipping().getSelectedAddress()));
                        addressClient.putExtra("add_address_cart", true);
                        getActivity().startActivityForResult(addressClient, ADD_ADDRESS);
                    }
                }
            }
        });

        // The flag can be set before the view exists, so it is applied here; setDisableAddAddress
        // handles later changes.
        if (disableAddAddress) {
            add_address.setVisibility(View.GONE);
        }

        /*
         * Select address
         */
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                if (waitTimer != null) {
                    waitTimer.cancel();
                }

                // onFinish fires 800 ms after the most recent page selection, and onTick does
                // nothing. Swiping quickly across several cards therefore sends only the card the
                // pager settles on.
                waitTimer = new CountDownTimer(800, 300) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        // Nothing is sent if the settled page is already the selected address. For
                        // example, with positionSelected 1, swiping to 2 and back to 1 within 800
                        // ms cancels the first timer, and the second sees position 1 == 1.
                        if (positionSelected != position) {
                            showLoadingDialog();
                            // The address is tagged with the cart id before it is sent; the reply
                            // goes to addAddressReturn, which re-renders the delivery section.
                            addresses.get(position).setCartId(cartId);
                            ExternalApis.getInstance().sendChangeAddress();
                            CartService.getInstance(getContext()).addAddress(addresses.get(position), addAddressReturn);
                            canSelectTime = false;

                            // First clears the border on every pager child that is currently
                            // attached: white fill, zero-width stroke. The current page then gets
                            // the highlight below.
                            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                                View view = pager.getChildAt(i);
                                RelativeLayout container_address_item;
                                if (view == null) {
                                    pager.getChildAt(i + 1);
                                } else {
                                    container_address_item = (RelativeLayout) view.findViewById(R.id.container_address_item);
                                    GradientDrawable gd = new GradientDrawable();
                                    gd.setColor(Color.WHITE);
                                    gd.setStroke(0, 0xFFFFFFFF);
                                    container_address_item.setBackground(gd);
                                }
                            }

                            // Uses the pager's current item at the time the timer ends, not the
                            // position captured by the listener.
                            positionSelected = pager.getCurrentItem();

                            try {
                                // Finds the page by the tag "view" plus its index. If no such view
                                // is attached, currentPage is null, and the exception is caught
                                // and logged instead of crashing.
                                View currentPage = pager.findViewWithTag("view" + pager.getCurrentItem());
                                RelativeLayout container_address_item = (RelativeLayout) currentPage.findViewById(R.id.container_address_item);
                                GradientDrawable gd = new GradientDrawable();
                                gd.setColor(Color.WHITE);
                                gd.setStroke(5, getResources().getColor(R.color.gray));
                                container_address_item.setBackground(gd);
                            } catch (Exception e) {
                                Log.i("erro", e.getMessage());
                            }
                        }


                    }
                }.start();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        /*
         * Go to next step
         */
        go_to_paymenyt_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before validation, so it fires even when a dialog
                // stops the user.
                ExternalApis.getInstance().sendChangeCheckoutStep(getContext().getString(R.string.label_next));

                // The selected address must have a state, city, postal code, number and street;
                // otherwise an error shows and the delivery section is redrawn.
                if (cart.getShipping().getSelectedAddress() == null ||
                        cart.getShipping().getSelectedAddress().getState() == null ||
                        cart.getShipping().getSelectedAddress().getCity() == null ||
                        cart.getShipping().getSelectedAddress().getPostalCode() == null ||
                        cart.getShipping().getSelectedAddress().getNumber() == null ||
                        cart.getShipping().getSelectedAddress().getStreet() == null
                        ) {

                    final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                    dialog.setTitle(R.string.title_oops);
                    dialog.setDescription(R.string.error_address_checkout_next_button);
                    dialog.show();
                    configAddress(cart);
                } else {
                    // Verify multifreight:
                    if (listMultiFreightSellers.size() == 1) {
                        // Only one seller, so we have to use the old layout
                        if (listMultiFreightSellers.get(0).getAvailableFreights() == null
                                || listMultiFreightSellers.get(0).getAvailableFreights().size() == 0) {
                            final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                            dialog.setTitle(R.string.title_oops);
                            dialog.setDescription(R.string.checkout_address_delivery_error);
                            dialog.show();
                        } else if (listMultiFreightSellers.get(0).getSelectedFreight() == null) {
                            final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                            dialog.setTitle(R.string.title_oops);
                            dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows);
                            dialog.show();
                        } else if (listMultiFreightSellers.get(0).getSelectedFreight().getAvailableDeliveryWindows() == null
                                || listMultiFreightSellers.get(0).getSelectedFreight().getAvailableDeliveryWindows().size() == 0
                                || (listMultiFreightSellers.get(0).getSelectedFreight().getSelectedDeliveryWindows() != null
                                && deliveryHelper.isTimeSelected())) {
                            // OK! Go to next step!!
                            goNextStep();
                        } else {
                            // Date or time not selected
                            final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                            dialog.setTitle(R.string.title_oops);
                            // Tells apart a missing time from a missing date, and scrolls the
                            // outer scroll view to the field that still needs input.
                            if (deliveryHelper.isDateSelected()) {
                                dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows_time);
                                deliveryHelper.scrollToTimeView(scroll);
                            } else {
                                dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows_date);
                                deliveryHelper.scrollToDateView(scroll);
                            }
                            dialog.show();
                        }
                    } else {
                        // Several sellers, or none: only the first seller with a problem is
                        // reported, and the outer scroll moves to that seller's row. With zero
                        // sellers the loop does nothing and goNextStep runs.
                        for (int index = 0; index < listMultiFreightSellers.size(); index++) {
                            if (listMultiFreightSellers.get(index).getAvailableFreights() == null
                                    || listMultiFreightSellers.get(index).getAvailableFreights().size() == 0) {
                                // A seller without freights only triggers a scroll to its row,
                                // without a dialog.
                                scroll.smoothScrollTo(0, viewMultiFreight.getTop() + viewMultiFreight.getChildAt(index).getTop());
                                return;
                            } else if (listMultiFreightSellers.get(index).getSelectedFreight() == null) {
                                final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                                dialog.setTitle(R.string.title_oops);
                                // The plural message is chosen by that seller's cart item count
                                // and names the seller.
                                dialog.setDescription(getContext().getResources().getQuantityString(R.plurals.error_address_checkout_next_button_delivery_windows_for_products_of_X,
                                        listMultiFreightSellers.get(index).getCartItems().size(),
                                        listMultiFreightSellers.get(index).getSellerName()));
                                dialog.show();
                                scroll.smoothScrollTo(0, viewMultiFreight.getTop() + viewMultiFreight.getChildAt(index).getTop());
                                configAddress(cart);
                                return;
                            } else if (listMultiFreightSellers.get(index).getSelectedFreight().getAvailableDeliveryWindows() != null
                                    && listMultiFreightSellers.get(index).getSelectedFreight().getAvailableDeliveryWindows().size() > 0
                                    &&
                                    (
                                            listMultiFreightSellers.get(index).getSelectedFreight().getSelectedDeliveryWindows() == null
                                            )
                                    ) {
                                // Date or time not selected
                                final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                                dialog.setTitle(R.string.title_oops);
                                dialog.setDescription(getContext().getResources().getQuantityString(R.plurals.error_address_checkout_next_button_delivery_windows_date_and_time_for_products_of_X,
                                        listMultiFreightSellers.get(index).getCartItems().size(),
                                        listMultiFreightSellers.get(index).getSellerName()));
                                dialog.show();
                                scroll.smoothScrollTo(0, viewMultiFreight.getTop() + viewMultiFreight.getChildAt(index).getTop());
                                configAddress(cart);
                                return;

                            }
                        }
                        // OK! Go to next step!!
                        goNextStep();
                    }
                }
            }
        });

        // create multi freight adapter
        cart = cartManager.getCart();

        viewMultiFreight = (RecyclerView) view.findViewById(R.id.checkout_multifreight_container);
        // The list itself never scrolls vertically; the surrounding NestedScrollView scrolls it,
        // which the next-button handler uses to reach a seller's row.
        viewMultiFreight.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Starts empty and is filled by configAddress; the adapter gets new data through
        // setFreights.
        listMultiFreightSellers = new ArrayList<>();
        adapterMultiFreight = new CheckoutMultiFreightAdapter(getContext(), listMultiFreightSellers, this);
        viewMultiFreight.setAdapter(adapterMultiFreight);

        return view;
    }

    /**
     * Protected factory so subclasses can replace the delivery fields helper with their own.
     */
    protected ContainerDeliveryFieldsHelper createContainerDeliveryFieldsHelper(@NonNull View view,
                                                                                @NonNull ContainerDeliveryFieldsHelper.Listener listener) {

        return new ContainerDeliveryFieldsHelper(getContext(), view, listener);
    }

    /**
     * Rebuilds the screen from the stored cart. It filters out incomplete addresses and shows the
     * placeholder when none remain; otherwise it fills the pager and either restores the cart's
     * selected address or sends one so that the cart gets an address.
     */
    private void init() {
        cart = cartManager.getCart();
        addresses = new ArrayList<>();

        if (cart != null) {
            createScreen(cart);
            if (cart.getShipping().getAvailableAddresses() != null) {
                addresses = filterAddresses(cart.getShipping().getAvailableAddresses());

                if (addresses.size() == 0) {
                    showAddressPlaceholder();
                } else {
                    hideAddressPlaceholder();
                    pager.setAdapter(new AddressSelectItemAdapter(getActivity(), addresses, this));
                    ((AddressSelectItemAdapter) pager.getAdapter()).setDisableEditAddress(disableEditAddress);
                    // Only the first card and, below, the selected card get the cart id here;
                    // other cards get it when the pager debounce selects them.
                    addresses.get(0).setCartId(cartId);

                    if (cart.getShipping().getSelectedAddress() != null) {
                        positionSelected = 0;
                        // Matches the cart's selected address by addressId, ignoring case. The
                        // last match wins, and with no match the index stays 0.
                        for (int i = 0; i < addresses.size(); i++) {
                            if (cart.getShipping().getSelectedAddress().getAddressId().equalsIgnoreCase(addresses.get(i).getAddressId()))
                                positionSelected = i;
                        }

                        addresses.get(positionSelected).setCartId(cartId);
                        pager.setCurrentItem(positionSelected);
                        configAddress(cart);

                        // Runs only after a selected address was restored, since the method reads
                        // that address.
                        workaroundToUpdateAddressWhenInvalid();
                    } else {
                        // No address is selected yet: an address is sent so that the cart has one.
                        // A cart that is not logged in gets the id and cart id of the card at
                        // positionSelected; a logged-in cart gets an empty ClientAddress.
                        showLoadingDialog();
                        ClientAddress clientAddress = new ClientAddress();

                        if (!cart.isLogged()) {
                            clientAddress.setId(addresses.get(positionSelected).getId());
                            clientAddress.setCartId(addresses.get(positionSelected).getCartId());
                        }

                        CartService.getInstance(getContext()).addAddress(clientAddress, addAddressReturn);
                    }
                }

            }
        }
    }

    /**
     * Can be called before or after onCreateView; the stored flag covers the first case, and the
     * button is updated directly in the second.
     */
    public void setDisableAddAddress(boolean disableAddAddress) {
        this.disableAddAddress = disableAddAddress;

        if (add_address != null) {
            add_address.setVisibility(disableAddAddress ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stored for adapters created later by init and pushed into the current adapter if one exists;
     * addressClickItem also returns early while it is set.
     */
    public void setDisableEditAddress(boolean disableEditAddress) {
        this.disableEditAddress = disableEditAddress;

        if (pager != null && pager.getAdapter() != null && pager.getAdapter() instanceof AddressSelectItemAdapter) {
            ((AddressSelectItemAdapter) pager.getAdapter()).setDisableEditAddress(disableEditAddress);
        }
    }

    /**
     * Resends the selected address when its number is empty; filterAddresses lets an empty,
     * non-null number through. The reply goes to addAddressReturn, which does not call init, so
     * this does not repeat by itself.
     */
    protected void workaroundToUpdateAddressWhenInvalid() {
        if (TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getNumber()) && addresses.size() > 0) {
            ClientAddress clientAddress = new ClientAddress();
            showLoadingDialog();

            // A cart that is neither logged in nor editable gets only the addressId. Otherwise the
            // whole filtered list entry is sent, and setCartId below changes that same entry.
            if (!cart.isLogged() && !cart.isCanEditData()) {
                clientAddress.setAddressId(addresses.get(positionSelected).getAddressId());
            } else {
                clientAddress = addresses.get(positionSelected);
            }

            clientAddress.setCartId(addresses.get(positionSelected).getCartId());
            CartService.getInstance(getContext()).addAddress(clientAddress, addAddressReturn);
        }
    }

    /**
     * Only the price footer depends on the cart here; the delivery section is handled by
     * configAddress.
     */
    private void createScreen(Cart cart) {
        footer.setCart(cart);
    }


    /**
     * Picks one of three layouts: no shipping or freight data shows the single-seller helper in
     * its error state; no selected address hides both views; otherwise the seller count chooses
     * the helper or the list. Only the third case rebuilds listMultiFreightSellers, so the first
     * two keep its previous contents.
     */
    protected void configAddress(Cart cart) {

        if (cart.getShipping() == null || cart.getShipping().getAllFreights() == null) {

            deliveryHelper.setVisibility(View.VISIBLE);
            deliveryHelper.showError();
            viewMultiFreight.setVisibility(View.GONE);

        } else if (cart.getShipping().getSelectedAddress() == null) {

            deliveryHelper.setVisibility(View.GONE);
            viewMultiFreight.setVisibility(View.GONE);

        } else {
            // Some address is selected, see if we have multifreight or the single seller helper

            listMultiFreightSellers = ContainerDeliveryFieldsHelper.getSellers(cart);

            // One seller uses the helper, and that seller's name goes into the title when it is
            // not empty.
            if (listMultiFreightSellers.size() == 1) {

                // Use old layout!
                deliveryHelper.setVisibility(View.VISIBLE);
                viewMultiFreight.setVisibility(View.GONE);
                deliveryHelper.setMultiFreightBySeller(listMultiFreightSellers.get(0));
                if (!TextUtils.isEmpty(listMultiFreightSellers.get(0).getSellerName())) {
                    deliveryHelper.setSellerNameInTitle(listMultiFreightSellers.get(0).getSellerName());
                }
            } else {
                // Two or more sellers, or none, use the list; the adapter gets the new list object
                // because configAddress replaced the field.
                deliveryHelper.setVisibility(View.GONE);
                viewMultiFreight.setVisibility(View.VISIBLE);
                adapterMultiFreight.setFreights(listMultiFreightSellers);
            }
        }
    }


    /**
     * Returns a new list of the freights that are not hidden; null or empty input gives an empty
     * list. For example, [A visible, B hidden] gives [A].
     */
    public List<Freight> getShowFreights(List<Freight> freight) {
        List<Freight> freightValid = new ArrayList<>();

        if (freight == null || freight.size() == 0) {
            return freightValid;
        }

        for (Freight freightItem : freight) {
            if (!freightItem.isHidden()) {
                freightValid.add(freightItem);
            }
        }

        return freightValid;
    }

    /**
     * The placeholder and the pager are always shown one at a time.
     */
    private void showAddressPlaceholder() {
        placeholder_address.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    private void hideAddressPlaceholder() {
        placeholder_address.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a successful add sends the analytics event; the reload below runs on any result.
        if (requestCode == ADD_ADDRESS && resultCode == Activity.RESULT_OK) {
            ExternalApis.getInstance().sendAddAddress();
        }

        // Add or edit, whatever the result, reloads the stored cart and rebuilds the pager.
        if (requestCode == ADD_ADDRESS || requestCode == EDIT_ADDRESS) {
            Cart cart = new Cart();
            cart.setId(cartId);
            init();
        }

        // After an add, the last filtered address gets the highlight. Borders on attached pages
        // are reset first, then setInitialBorder draws the gray stroke at positionSelected.
        if (requestCode == ADD_ADDRESS) {

            cart = cartManager.getCart();
            if (cart.getShipping() != null && cart.getShipping().getAvailableAddresses() != null) {
                // Assumes the newly added address is the last of the cart's available addresses.
                // For example, with 3 addresses, position 2 is highlighted. The index is taken
                // from the filtered list shown in the pager.
                positionSelected = addresses.size() - 1;
                if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                    for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                        View view = pager.getChildAt(i);
                        RelativeLayout container_address_item;
                        if (view == null) {
                            pager.getChildAt(i + 1);
                        } else {
                            container_address_item = (RelativeLayout) view.findViewById(R.id.container_address_item);
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(Color.WHITE);
                            gd.setStroke(0, 0xFFFFFFFF);
                            container_address_item.setBackground(gd);
                        }
                    }
                    setInitialBorder();
                }
            }
        }

        // After a successful login started from the add button, the address form opens again with
        // ADD_ADDRESS, so its result comes back through the first branches.
        if (requestCode == ADD_ADDRESS_AFTER_LOGIN && resultCode == Activity.RESULT_OK) {
            Cart cart = new Cart();
            cart.setId(cartId);
            Intent addressClient = new Intent(getActivity(), AddressClientActivity.class);
            addressClient.putExtra("IsFromCheckout", true);
            addressClient.putExtra("add_address_cart", true);
            getActivity().startActivityForResult(addressClient, ADD_ADDRESS);
        }

        // The keyboard is hidden, and the window is told to keep it hidden, after returning from
        // any of the forms.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // After either login redirect succeeds, the stored client token is attached to the cart,
        // and addClientReturn decides between init and lastStepPossible. With an empty token
        // nothing is sent.
        if ((requestCode == ADD_ADDRESS_AFTER_LOGIN && resultCode == Activity.RESULT_OK)
                || (requestCode == EDIT_ADDRESS_AFTER_LOGIN && resultCode == Activity.RESULT_OK)
                ) {

            if (!TextUtils.isEmpty(ClientUtil.getClient(getActivity()).getToken())) {
                AddClient addClient = new AddClient();
                addClient.setCartId(cartId);
                addClient.setToken(ClientUtil.getClient(getActivity()).getToken());
                CartService.getInstance(getContext()).addClient(addClient, addClientReturn);
                showLoadingDialog();
            }

        }
    }

    @Override
    public void setInitialBorder() {

        View currentPage = pager.findViewWithTag("view" + positionSelected);
        if (currentPage != null) {
            RelativeLayout container_address_item = (RelativeLayout) currentPage.findViewById(R.id.container_address_item);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setStroke(5, getResources().getColor(R.color.gray));
            container_address_item.setBackground(gd);

        }
    }

    @Override
    public void addressClickItem(final ClientAddress clientAddress) {

        if (disableEditAddress) {
            return;
        }

        if (!cart.isCanEditData()) {
            final MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.INFORMATION);

            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.error_address_login);

            dialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    RedirectController.redirect(getActivity(), ModuleName.LOGIN, EDIT_ADDRESS_AFTER_LOGIN);
                }
            });

            dialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            ExternalApis.getInstance().sendEditAddress();
            Intent addressClient = new Intent(getActivity(), AddressClientActivity.class);
            addressClient.putExtra("ClientAddressExtra", new Gson().toJson(clientAddress));
            addressClient.putExtra("edit_address_cart", true);
            addressClient.putExtra("IsFromCheckout", true);
            getActivity().startActivityForResult(addressClient, EDIT_ADDRESS);
        }
    }

    /**
     * Reached only after the next-button checks pass; it is protected so subclasses can change
     * what happens next.
     */
    protected void goNextStep() {
        checkoutInterface.nextStep();
    }

    @Override
    public void onClickMultiFreight(FreightBySeller freightBySeller, String productName) {
        Intent intent = new Intent(getContext(), CheckoutSellersDeliveryActivity.class);
        intent.putExtra("MultiFreight", new Gson().toJson(freightBySeller));
        if (!TextUtils.isEmpty(productName)) {
            intent.putExtra("ScreenTitleExtra", productName);
        }
        getContext().startActivity(intent);
    }

    @Override
    public void onClickRemoveSellerFromCart(final FreightBySeller freightBySeller) {
        final RemoveProductsFromCartInCheckoutDialog dialog = new RemoveProductsFromCartInCheckoutDialog(getContext(), freightBySeller.getCartItems());
        dialog.setTitle(getContext().getResources().getString(R.string.confirm_remove_all_products_from_seller, freightBySeller.getSellerName()));
        dialog.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRemoveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoadingDialog();
                CartService.getInstance(getContext()).deleteProducts(freightBySeller.getCartItems(), deleteProductsReturn);
            }
        });
        dialog.show();
    }

    @Override
    public void onFreightSelect(Freight freight) {
        deliveryHelper.setSelectedFreight(freight);
        listMultiFreightSellers.get(0).setSelectedFreight(freight);
        if (freight.getAvailableDeliveryWindows() == null || freight.getAvailableDeliveryWindows().size() == 0) {
            showLoadingDialog();
            MultiFreightRequest request = new MultiFreightRequest();
            request.setCartId(freight.getCartId());
            request.setFreights(new ArrayList<MultiFreightRequestItem>());
            for (CartItem item : listMultiFreightSellers.get(0).getCartItems()) {
                request.addFreight(new MultiFreightRequestItem(item.getSkuId(),
                        freight.getId(),
                        null,
                        freight.getPickupPointId()));
            }
            CartService.getInstance(getContext()).addMultiFreight(request, addMultiFreightReturn);
        }
    }

    @Override
    public void onDeliveryWindowSelect(DeliveryWindow deliveryWindow) {
        showLoadingDialog();
        MultiFreightRequest request = new MultiFreightRequest();
        request.setCartId(listMultiFreightSellers.get(0).getSelectedFreight().getCartId());
        request.setFreights(new ArrayList<MultiFreightRequestItem>());
        for (CartItem item : listMultiFreightSellers.get(0).getCartItems()) {
            request.addFreight(new MultiFreightRequestItem(item.getSkuId(),
                    listMultiFreightSellers.get(0).getSelectedFreight().getId(),
                    deliveryWindow,
                    listMultiFreightSellers.get(0).getSelectedFreight().getPickupPointId()));
        }
        CartService.getInstance(getContext()).addMultiFreight(request, addMultiFreightReturn);
    }

    /**
     * Same refresh as addAddressReturn, except that the loading dialog closes at the end. Errors
     * with a non-negative code and text use the in-app notification; others fall back to a system
     * Toast with the mapped message.
     */
    private final CartCallback.CartReturn deleteProductsReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            cartManager.saveCart(cart);
            CheckoutAddressFragment.this.cart = cart;
            createScreen(CheckoutAddressFragment.this.cart);
            configAddress(CheckoutAddressFragment.this.cart);

            if (CheckoutAddressFragment.this.cart.getMessages() != null
                    && CheckoutAddressFragment.this.cart.getMessages().size() > 0
                    && CheckoutAddressFragment.this.cart.getMessages().get(0).getMessage() != null) {

                toast.setMessages(CheckoutAddressFragment.this.cart.getMessages());
                toast.show();
            }
            checkoutInterface.updateSteps();
            dismissLoadingDialog();
        }

        @Override
        public void returnError(@NonNull MibevelError e) {
            dismissLoadingDialog();
            if (e.getCode() >= 0 && !TextUtils.isEmpty(e.getMessage())) {
                toast.setMessage(e);
                toast.show();
            } else {
                Toast.makeText(getContext(), MibevelErrorMessage.getMessage(getContext(), e), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Multi-freight replies are handled exactly like product deletions.
     */
    private final CartCallback.CartReturn addMultiFreightReturn = deleteProductsReturn;

    /**
     * Keeps only addresses with a non-null street, number, state, neighborhood and postal code;
     * city is not checked here, and empty strings pass. For example, with three addresses where
     * one has a null neighborhood, two are returned, and pager positions index this result.
     */
    protected List<ClientAddress> filterAddresses(List<ClientAddress> addresses) {
        List<ClientAddress> addressesWithValues = new ArrayList<>();

        for (ClientAddress address : addresses) {
            if (address.getStreet() != null
                    && address.getNumber() != null
                    && address.getState() != null
                    && address.getNeighborhood() != null
                    && address.getPostalCode() != null) {

                addressesWithValues.add(address);
            }
        }

        return addressesWithValues;
    }
}
