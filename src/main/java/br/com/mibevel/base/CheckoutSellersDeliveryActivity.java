/*
 * Lets the user choose a freight option, and a delivery date and time when that option offers
 * windows, for one seller's group of cart items passed in as FreightBySeller JSON.
 * ContainerDeliveryFieldsHelper renders the choices and reports each selection back through the
 * Listener callbacks, which store it on multiFreight. The next button checks the selection and
 * builds one MultiFreightRequest item per cart item. That request is sent with
 * CartService.addMultiFreight, and on success the returned cart is saved through CartManager and
 * the screen closes.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.DeliveryWindow;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.model.MultiFreightRequestItem;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class CheckoutSellersDeliveryActivity extends ToolbarActivityHelper
        implements ContainerDeliveryFieldsHelper.Listener {

    public static final String KEY_TITLE = "ScreenTitleExtra";
    public static final String KEY_MULTI_FREIGHT = "MultiFreight";
    public static final String KEY_ALL_FREIGHTS = "AllFreights";

    /**
     * Parsed from the intent; it holds the selected freight and delivery window that next reads.
     */
    private FreightBySeller multiFreight;
    private ContainerDeliveryFieldsHelper helper;
    private ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_sellers_delivery);
        setDisplayHomeAsUpEnabled(true);

        scroll = (ScrollView) findViewById(R.id.scroll);
        helper = new ContainerDeliveryFieldsHelper(this, findViewById(R.id.container_delivery_fields), this);

        // Without the extra there is nothing to choose, so the screen closes at once; the same
        // happens below when the JSON parses to null.
        if (getIntent() == null || !getIntent().hasExtra(KEY_MULTI_FREIGHT)) {
            finish();
            return;
        }

        multiFreight = new Gson().fromJson(getIntent().getStringExtra(KEY_MULTI_FREIGHT), FreightBySeller.class);

        if (multiFreight == null) {
            finish();
            return;
        }

        if (!getIntent().hasExtra(KEY_TITLE)) {
            setTitle(R.string.label_resume_delivery_type);
        } else {
            setTitle(getIntent().getStringExtra(KEY_TITLE));
        }

        // Runs only after multiFreight is known to be non-null, since the helper builds its fields
        // from it.
        helper.setMultiFreightBySeller(multiFreight);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_checkout_freight_for_seller));
    }

    @Override
    protected void onPause() {
        ExternalApis.getInstance().dispose(this);
        super.onPause();
    }

    @Override
    public void onFreightSelect(Freight freight) {
        // The freight is stored on the model and passed to the helper, so both use the same
        // selection.
        multiFreight.setSelectedFreight(freight);
        helper.setSelectedFreight(freight);
    }

    @Override
    public void onDeliveryWindowSelect(DeliveryWindow deliveryWindow) {
        // Relies on a freight being selected first, since the window is stored on the selected
        // freight.
        multiFreight.getSelectedFreight().setSelectedDeliveryWindows(deliveryWindow);
    }

    private void next() {
        // A freight must be chosen before anything else is checked.
        if (multiFreight.getSelectedFreight() == null) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows);
            dialog.show();
            return;
        }

        // Windows are required only when the selected freight offers a non-empty list; then both a
        // stored window and a time picked in the helper are needed. With a date but no time the
        // user is sent to the time view, otherwise to the date view.
        if (multiFreight.getSelectedFreight().getAvailableDeliveryWindows() != null
                && multiFreight.getSelectedFreight().getAvailableDeliveryWindows().size() != 0
                && (multiFreight.getSelectedFreight().getSelectedDeliveryWindows() == null || !helper.isTimeSelected())) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);

            if (helper.isDateSelected()) {
                dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows_time);
                helper.scrollToTimeView(scroll);
            } else {
                dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows_date);
                helper.scrollToDateView(scroll);
            }
            dialog.show();
            return;
        }

        MultiFreightRequest request = new MultiFreightRequest();
        // The cart id is taken from the selected freight rather than from the saved cart.
        request.setCartId(multiFreight.getSelectedFreight().getCartId());
        request.setFreights(new ArrayList<MultiFreightRequestItem>());

        // Each cart item in this seller group gets the same freight id, window and pickup point,
        // and only the SKU differs. Example: items with SKUs A and B give two request items that
        // share the chosen freight.
        for (CartItem item : multiFreight.getCartItems()) {
            request.addFreight(new MultiFreightRequestItem(item.getSkuId(), multiFreight.getSelectedFreight().getId(), multiFreight.getSelectedFreight().getSelectedDeliveryWindows(), multiFreight.getSelectedFreight().getPickupPointId()));
        }

        showLoadingDialog();
        CartService.getInstance(this).addMultiFreight(request,
                new CartCallback.CartReturn() {
                    @Override public void returnSuccess(@NotNull Cart cart) {
                        dismissLoadingDialog();
                        // The server's cart replaces the saved one, so it carries the chosen
                        // freight before the screen closes.
                        new CartManager(CheckoutSellersDeliveryActivity.this).saveCart(cart);

                        finish();
                    }

                    @Override public void returnError(@NotNull MibevelError error) {
                        dismissLoadingDialog();

                        // Errors with a positive code go through showToast. All others use the
                        // message mapped by MibevelErrorMessage.
                        if (error.getCode() > 0) {
                            showToast(error);
                        } else {
                            Toast.makeText(CheckoutSellersDeliveryActivity.this, MibevelErrorMessage.getMessage(CheckoutSellersDeliveryActivity.this, error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
