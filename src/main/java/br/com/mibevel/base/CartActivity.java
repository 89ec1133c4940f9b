/*
 * Shows the shopping cart as a one-column list with a price footer and sends each cart edit
 * (quantity, delete, clear, coupon, employee code, freight postal code, offerings) to the
 * CartService singleton. Every success callback ends in setReturnCart, which stores the returned
 * cart through CartManager and redraws the list and footer. init runs in onCreate and again in
 * every onResume. It either draws the locally stored cart or shows a loading dialog and forces a
 * fetch through CartRepository. A long press starts a delete-selection mode that swaps the toolbar
 * menu, and finishActionmode puts the cart menu back.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.mibevel.base.adapter.CartAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.interfaces.RecyclerClickListener;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.RecyclerTouchListener;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.utils.CartAutoClientHelper;
import br.com.mibevel.cart.utils.CartCouponHelper;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cart.utils.OpenProductHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.gift.interfaces.GiftDialogBuilder;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CartActivity extends ToolbarActivityHelper implements CartAdapter.CartListener {
    /**
     * Request code for OfferingActivity. On an OK result the cart is read back from cartManager
     * and redrawn, so that activity is expected to store its changes there.
     */
    public static final int REQUEST_OFFERING = 878;
    public static final int REQUEST_GIFT = 879;
    /**
     * Intent extra holding a CartItem as JSON. If the item has at least one offering, onCreate
     * opens OfferingActivity with the high-price suggestion flag.
     */
    public static final String OPEN_WARRANTY_EXTRA = "warranty";
    /**
     * Intent extra carrying a cart id. While it is on the intent, init skips the local cart and
     * fetches this id from the server. The extra stays on the intent, so this happens on create
     * and on every resume.
     */
    public static final String EXTRA_CHANGE_CART_ID = "ExtraChangeCartId";

    /**
     * Request code for the login screen opened from checkout. On an OK result the cart is fetched
     * again, using the stored id when there is one.
     */
    private static final int REQUEST_LOGIN_FROM_CART = 78;
    private RecyclerView recyclerView;
    private MibevelCartPricesFooter footer;
    private CartAdapter adapter;
    protected Cart cart;
    private String cartId;
    private MibevelToastNotification toast;
    private Button btn_continue_shopping;
    public MibevelButton paymentButton;
    /**
     * True while delete-selection mode is on. In that mode taps select rows, item clicks are
     * ignored, and the home button leaves the mode instead of closing the screen.
     */
    private boolean actionMode = false;
    protected final CartProductActivityHelper helper = new CartProductActivityHelper(this);
    /**
     * Built from the same helper instance as the field above. It gets the first look at every
     * activity result in onActivityResult.
     */
    protected final OpenProductHelper openProductHelper = new OpenProductHelper(this, this.helper);
    private Activity activity;
    private View cartFooterInformation;
    private CartManager cartManager;
    private ClientData clientData;
    /**
     * Threshold counter for the continue-shopping button. At 4 or more, that button opens
     * ModulesListActivity before this screen closes. It starts at 0.
     */
    private int openModulesListActivity = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated here use the library's
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        createToolbar();
        cartManager = new CartManager(this);
        clientData = ClientUtil.getClient(this);

        toast = MibevelToastNotification.getInstance(this);
        activity = this;

        // The id and cart are read from local storage before any view is set up. init decides from
        // them whether a server fetch is needed.
        cartId = cartManager.getCartId();
        cart = cartManager.getCart();

        paymentButton = (MibevelButton) findViewById(R.id.go_to_paymenyt_button);
        footer = (MibevelCartPricesFooter) findViewById(R.id.cart_footer);
        btn_continue_shopping = (Button) findViewById(R.id.btn_continue_shopping);
        recyclerView = (RecyclerView) findViewById(R.id.cart_recycler);
        recyclerView.setHasFixedSize(true);
        // A single span with orientation 1, which is a single vertical column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, 1);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        cartFooterInformation = findViewById(R.id.cart_footer_information);
        // Goes through an overridable factory, so a subclass can supply its own adapter before it
        // is attached.
        adapter = this.createCartAdapter();
        recyclerView.setAdapter(adapter);
        // Must run after recyclerView, footer, cartFooterInformation and adapter are assigned,
        // because init may call createScreen or emptyCart straight away.
        init();
        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below the threshold the screen only finishes, which returns to whatever screen
                // started it.
                if(openModulesListActivity >= 4) {
                    Intent intent = new Intent(CartActivity.this, ModulesListActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                CartActivity.this.onStartCheckoutClick();
            }
        });

        this.implementRecyclerViewClickListeners();
        Methods.checkPushToken(this);

        if (getIntent() != null && getIntent().hasExtra(OPEN_WARRANTY_EXTRA)) {
            CartItem item = new Gson().fromJson(getIntent().getStringExtra(OPEN_WARRANTY_EXTRA), CartItem.class);
            // The warranty flow opens only when the parsed item has a non-empty offerings list. A
            // missing or empty list leaves the cart as it is.
            if (item != null && item.getOfferings() != null && item.getOfferings().size() > 0) {
                this.openOffering(item);
            }
        }
    }

    /**
     * Starts checkout. With webview checkout configured, the webview needs a non-empty cart and a
     * client token, and otherwise the login screen opens for a result. Without it, the adapter's
     * items are saved so the checkout module reads the list as shown, and then the redirect runs.
     */
    protected void onStartCheckoutClick() {
        ExternalApis.INSTANCE.sendStartCheckout(this.cart);
        if (StoreConfig.getInstance(activity).getConfigurationBoolean(ConfigurationEnum.hasWebviewCheckout)) {
            // The client is read again here, so a login that finished after onCreate is seen.
            clientData = ClientUtil.getClient(this);
            if (cartManager.getCount() > 0 && !TextUtils.isEmpty(clientData.getToken())) {
                startActivity(new Intent(this, WebviewActivity.class));
            } else {
                RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN_FROM_CART, null);
            }
        } else {
            cartManager.saveCart(adapter.getItem());
            RedirectController.redirect(getContext(), ModuleName.CHECKOUT);
        }
    }

    protected void openOffering(CartItem item) {
        this.startOfferingWithSuggestion(item);
    }

    protected CartAdapter createCartAdapter() {
        return new CartAdapter(this);
    }

    /**
     * Draws the stored cart when a non-empty id exists and no change-cart extra is present.
     * Example: stored id "abc" with no extra draws locally; stored id "abc" with extra "xyz"
     * fetches cart "xyz".
     */
    private void init() {

        if ((!TextUtils.isEmpty(cartId)) && !getIntent().hasExtra(EXTRA_CHANGE_CART_ID)) {
            createScreen(this.cart);
            // An id is present here, so the stored cart and its items list are expected to be
            // non-null.
            if (this.cart.getItems().size() <= 0) {
                emptyCart();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                cartFooterInformation.setVisibility(View.VISIBLE);
            }

        } else {
            // The dialog is dismissed by getCartReturn on both success and error.
            showLoadingDialog();
            if (getIntent().hasExtra(EXTRA_CHANGE_CART_ID)) {
                this.cart = new Cart();
                this.cart.setId(getIntent().getStringExtra(EXTRA_CHANGE_CART_ID));
            }

            // getCartManager() is the CartRepository, not the cartManager field. The cart,
            // including any id taken from EXTRA_CHANGE_CART_ID, is stored there before the forced
            // fetch starts; with no cart yet, the fetch starts a new one.
            if (cart != null) this.getCartManager().saveCart(cart);
            // The result comes back through getCartReturn, the same path used by the login
            // re-fetch.
            this.getCartManager().forceGetCart(
                    new CartAutoClientHelper(
                            CartClientManager.Companion.getInstance(this),
                            ClientUtils.get(),
                            new ServiceObserver<Cart>(Cart.class) {
                        @Override
                        public void onSuccess(Cart cart) {
                            getCartReturn.returnSuccess(cart);
                        }

                        @Override
                        public void onError(@NotNull MibevelError error) {
                            getCartReturn.returnError(error);
                        }
                    }
            ));

        }
    }

    /**
     * openProductHelper handles its own request codes first and stops the flow when it consumes
     * the result. Only RESULT_OK results get further handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.openProductHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_OFFERING) {
                // The cart is saved again and then redrawn. A null cart leaves the screen
                // unchanged.
                Cart cart = cartManager.getCart();
                if (cart != null) {
                    cartManager.saveCart(cart);
                    createScreen(cart);
                }
            } else if (requestCode == REQUEST_LOGIN_FROM_CART) {
                showLoadingDialog();
                // A new Cart carrying only the stored id, or no id at all, is sent to fetch the
                // client's cart after login.
                Cart cart = new Cart();
                if (cartManager.getCartId() != null) {
                    cart.setId(cartManager.getCartId());
                }

                CartService.getInstance(this).getCart(cart, getCartReturn);
            } else if (requestCode == REQUEST_GIFT) {
                // The gift screen is expected to have stored its cart change. Unlike the offering
                // branch, this one only redraws.
                Cart cart = cartManager.getCart();
                if (cart != null) {
                    createScreen(cart);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        menu.findItem(R.id.clear_cart_item).setIcon(tintNavigationIcon(menu.findItem(R.id.clear_cart_item).getIcon()));
        // emptyCart clears the toolbar menu, so for an empty cart the menu inflated above is
        // removed at once.
        if (this.cart != null && this.cart.getItems() != null && this.cart.getItems().size() == 0) {
            this.emptyCart();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An open toast absorbs the menu press: the toast closes and no other action runs.
        if (toast.isShow()) {
            toast.cancel();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            if (!actionMode) {
                finish();
                return true;
            }

            // In selection mode, home only leaves the mode and does not close the screen.
            finishActionmode();
            return true;
        }

        if (item.getItemId() == R.id.menu_delete_item) {
            this.createDialogDeleteItens();
        }

        if (item.getItemId() == R.id.clear_cart_item) {
            createDialogClearCart();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with initialize in onResume, so the external APIs are active only while the screen
        // is in the foreground.
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Only pushes data to the footer and adapter. Visibility of the list and the empty view is set
     * by the callers.
     */
    protected void createScreen(Cart cart) {

        footer.setCart(cart);
        adapter.setItem(cart);
    }

    /**
     * Clears the selection and restores the cart title and menu. It is also called after every
     * successful delete, even if selection mode was not on.
     */
    private void finishActionmode() {
        adapter.clearDeleteItens();
        actionMode = false;
        setTitle(getResources().getString(R.string.screen_name_cart));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_cart);
    }

    private void createToolbar() {

        setTitle(getResources().getString(R.string.screen_name_cart));
        setDisplayHomeAsUpEnabled(true);
    }

    private void implementRecyclerViewClickListeners() {
        // A tap toggles a row only in selection mode, while a long press always toggles one, and
        // that is how the mode starts.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, final int position) {

                if (actionMode) {
                    onListItemSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                onListItemSelect(position);
            }
        }));
    }

    /**
     * Toggles the row's selection. Leaves the mode when nothing is left selected, and otherwise
     * shows the count in the title and enters the mode on the first pick.
     */
    protected void onListItemSelect(int position) {

        // Positions at or past getItemCount()-1 are ignored. Example: with a count of 4, positions
        // 0 to 2 can be selected and position 3 cannot.
        if (position >= adapter.getItemCount() - 1) {
            return;
        }

        adapter.selectedCartItem(position);

        final boolean clicks;
        if (adapter.getDeleteItens().size() > 0) {
            clicks = true;
        } else {
            clicks = false;
        }

        // Deselecting the last selected row exits the mode and skips the title update.
        if (!clicks && actionMode) {
            finishActionmode();
            return;
        }

        // The plurals resource gets the selection size both as the quantity and as the format
        // argument.
        setTitle(getResources().getQuantityString(R.plurals.quantity_select_delete_cart_item, adapter.getDeleteItens().size(), adapter.getDeleteItens().size()));
        if (!actionMode) {

            getToolbar().getMenu().clear();
            getToolbar().inflateMenu(R.menu.menu_delete);
            updateColor();
            actionMode = true;

            // Only on entry to the mode, so every row is redrawn in its selection state.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirmation for clearing the cart. On yes, every item the adapter holds is deleted, and the
     * result goes through deleteProductsReturn.
     */
    private void createDialogClearCart() {
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.label_warning);
        dialog.setDescription(R.string.text_dialog_cart_clear_cart);
        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);

        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ExternalApis.INSTANCE.sendCleanCart();
                CartService.getInstance(CartActivity.this)
                        .deleteProducts(adapter.getCartItems(), deleteProductsReturn);

                // The loading dialog is shown after the request is sent and is dismissed by
                // deleteProductsReturn.
                showLoadingDialog();
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation for deleting only the rows picked in selection mode. The analytics event gets
     * the number of selected rows.
     */
    private void createDialogDeleteItens() {
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.title_dialog_cart_delete_itens);
        dialog.setDescription(R.string.text_dialog_cart_delete_itens);
        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);

        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ExternalApis.INSTANCE.sendRemoveProductsFromCart(adapter.getDeleteItens().size());
                CartService.getInstance(CartActivity.this)
                        .deleteProducts(adapter.getDeleteItens(), deleteProductsReturn);

                showLoadingDialog();
            }
        });

        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void updateCartItem(List<CartItem> cartItem) {
        showLoadingDialog();
        // The result goes through updateProductReturn, which hands it to genericCartReturn.
        CartService.getInstance(this).updateProduct(cartItem, updateProductReturn);
    }

    @Override
    public void deleteCartItem(List<CartItem> cartItem) {
        // Expects at least one item, because the first item's name is sent as the analytics
        // product name.
        ExternalApis.INSTANCE.sendRemoveProductFromCart(cartItem.get(0).getName());
        showLoadingDialog();
        CartService.getInstance(this).deleteProducts(cartItem, deleteProductsReturn);
    }

    @Override
    public void applyCoupon(String code) {

        ExternalApis.INSTANCE.sendAddCoupon(code);
        showLoadingDialog();

        Coupon coupon = new Coupon();
        // Reads the id from cartManager, as freight and offerings do.
        coupon.setCartId(cartManager.getCartId());
        coupon.setCode(code);
        CartService.getInstance(this).addCoupon(coupon, couponCartReturn);
    }

    /**
     * Sends an employee code for the stored cart id. Only the first cart message, if it is
     * non-empty, is shown as a toast before the cart is redrawn.
     */
    @Override
    public void addEmployee(String code) {
        showLoadingDialog();

        Employee employee = new Employee();
        employee.setCode(code);
        employee.setCartId(cartManager.getCartId());
        CartService.getInstance(this)
                .addEmployee(employee, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(@NotNull Cart cart) {
                dismissLoadingDialog();
                if (cart != null) {
                    if (cart.getMessages() != null && cart.getMessages().size() > 0 && !TextUtils.isEmpty(cart.getMessages().get(0).getMessage())) {
                        Toast.makeText(CartActivity.this, cart.getMessages().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    setReturnCart(cart);
                }
            }
            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    @Override
    public void removeEmployee(Employee employee) {
        showLoadingDialog();
        CartService.getInstance(this)
                .removeEmployee(employee, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(@NotNull Cart cart) {
                dismissLoadingDialog();

                if (cart != null) {
                    setReturnCart(cart);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    @Override
    public void calculateFreight(String postalCode) {

        ExternalApis.INSTANCE.sendCalculateFreightInCheckout(postalCode);

        showLoadingDialog();
        // btn_continue_shopping only serves as the view used to hide the keyboard.
        Methods.hideKeyboard(this, btn_continue_shopping);

        ClientAddress address = new ClientAddress();
        address.setCartId(cartManager.getCartId());
        address.setPostalCode(postalCode);

        // The postal code goes to the server as an address on the stored cart, and the freight
        // shows up in the returned cart.
        CartService.getInstance(this).addAddress(address, genericCartReturn);
    }

    @Override
    public void clickGift() {
        startActivityForResult(new Intent(this, GiftActivity.class), REQUEST_GIFT);
    }

    @Override
    public boolean getActionMode() {
        return this.actionMode;
    }

    /**
     * Opens offerings for a row without the high-price suggestion flag.
     * startOfferingWithSuggestion below sets that flag, which the warranty extra uses.
     */
    @Override
    public void startOffering(CartItem item) {
        Intent intent = new Intent(this, OfferingActivity.class);
        String json = new Gson().toJson(item);
        intent.putExtra(OfferingActivity.Companion.getOFFERINGS(), json);
        startActivityForResult(intent, REQUEST_OFFERING);
    }

    private void startOfferingWithSuggestion(CartItem item) {
        Intent intent = new Intent(this, OfferingActivity.class);
        intent.putExtra(OfferingActivity.Companion.getOFFERINGS(), new Gson().toJson(item));
        intent.putExtra(OfferingActivity.Companion.getSUGGEST_HIGH_PRICE_EXTRA(), true);
        startActivityForResult(intent, REQUEST_OFFERING);
    }

    @Override
    public void addOffering(Offering offering, int position) {
        showLoadingDialog();
        offering.setCartId(cartManager.getCartId());
        offering.setPosition(position);
        CartService.getInstance(this).addOffering(offering, genericCartReturn);
    }

    @Override
    public void removeOffering(CartItem item, int position) {
        showLoadingDialog();
        Offering offering = new Offering();
        offering.setPosition(position);
        offering.setCartId(cartManager.getCartId());
        // The offering to remove is identified by the item's SKU id together with the row
        // position.
        offering.setOfferingId(item.getSkuId());

        CartService.getInstance(this).removeOffering(offering, genericCartReturn);
    }

    @Override
    public void clickCartItem(CartItem item) {
        // Row clicks are ignored in selection mode, so a tap only toggles selection and does not
        // also open the product.
        if (actionMode) {
            return;
        }

        this.openProductHelper.open(item);
    }

    /**
     * Shared success path for single delete, selected delete and clear cart. Selection mode is
     * always closed, and a null cart skips only the redraw.
     */
    public void deleteProductsReturn(Cart cart) {

        finishActionmode();
        if (cart != null) {
            setReturnCart(cart);
        }

        dismissLoadingDialog();
    }

    /**
     * Fetch callback for init and the login re-fetch. It only turns the list and footer on when
     * there are items. An empty result reaches emptyCart through setReturnCart.
     */
    CartCallback.CartReturn getCartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            if (cart != null) {
                if (cart.getItems().size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    cartFooterInformation.setVisibility(View.VISIBLE);
                }
                setReturnCart(cart);
            }

            dismissLoadingDialog();
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Its success calls the method of the same name above; the error path shows the error like the
     * other callbacks.
     */
    CartCallback.CartReturn deleteProductsReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            deleteProductsReturn(cart);
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * When the coupon brings a gift, a gift dialog opens. Its close callback redraws from the
     * CartRepository's current cart. genericCartReturn runs right away without waiting for the
     * dialog.
     */
    protected CartCallback.CartReturn couponCartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            Gift gift = CartCouponHelper.getGiftByCoupon(cart);
            if (gift != null) {
                GiftDialogBuilder.INSTANCE.open(
                        getContext(),
                        Collections.singletonList(gift),
                        true,
                        new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        setReturnCart(
                            CartRepository.Companion.getInstance(CartActivity.this.getContext()).getCart()
                        );

                        return null;
                    }
                });
            }

            genericCartReturn.returnSuccess(cart);
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            genericCartReturn.returnError(error);
        }
    };


    protected CartCallback.CartReturn updateProductReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            genericCartReturn.returnSuccess(cart);
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            genericCartReturn.returnError(error);
        }
    };

    /**
     * Default callback. It stores and redraws before dismissing the loading dialog, and on error
     * it dismisses before showing the error.
     */
    protected CartCallback.CartReturn genericCartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            setReturnCart(cart);
            dismissLoadingDialog();
        }

        @Override
        public void returnError(@NotNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Reloads the cart and id from storage and runs init again, so changes made on other screens
     * show up on return. On the first launch init runs here after also running in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.cart = cartManager.getCart();
        this.cartId = cartManager.getCartId();

        this.init();

        ExternalApis.INSTANCE.initialize(this);

        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_cart));

        // The start-cart analytics event is sent only when a stored cart exists.
        if (this.cart != null) {
            ExternalApis.INSTANCE.sendStartCart(this.cart);
        }
    }

    /**
     * Saving comes before drawing, so the footer, adapter and storage all hold the same cart. An
     * empty items list then switches to the empty view.
     */
    private void setReturnCart(Cart cart) {
        cartManager.saveCart(cart);
        createScreen(cart);

        if (cart.getItems().size() <= 0) {
            emptyCart();
        }

        consumeCartMessages();
    }

    /**
     * Hides the list and footer and removes all toolbar actions, including clear cart, while the
     * empty layout is shown.
     */
    public void emptyCart() {
        getToolbar().getMenu().clear();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.empty_cart);
        layout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        cartFooterInformation.setVisibility(View.GONE);
    }

    private CartRepository getCartManager() {
        return CartRepository.Companion.getInstance(this);
    }
}
