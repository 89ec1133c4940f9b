/*
 * onCreate finds one FreightBySeller, keeps only its pickup freights and lists them with their
 * prices, then checks the row already chosen. confirm() builds a MultiFreightRequest from the
 * checked row and sends it through CartService, with one entry per item. confirm reads the stores
 * and items fields that onCreate filled, and it relies on each list row's position matching the
 * same index in stores.
 */
package br.com.mibevel.store.polishop.legacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.mibevel.store.R;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.model.MultiFreightRequestItem;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * In-store pickup, opened by WithdrawInStoreController from the "withdraw in store" entry of the
 * checkout's freights: lists the pickup freights (type WITHDRAW_IN_STORE, one per store) that the
 * seller's items (extra "MultipleSellers"), or else all the cart's items, accept. The chosen one is
 * set on those items with the receiver's name and document; the cart that comes back is saved, so
 * the checkout shows it when it resumes.
 */
public class WithdrawInStoreActivity extends ToolbarActivityHelper {

    public static final String KEY_FREIGHT = "freight";
    /**
     * Carries a FreightBySeller as JSON text, which onCreate parses with Gson.
     */
    public static final String KEY_MULTIPLE_SELLERS = "MultipleSellers";

    /**
     * Pickup freights in the same order as the list rows, so a checked row position indexes
     * straight into this list.
     */
    private final List<Freight> stores = new ArrayList<>();
    /**
     * Stays an empty list until a seller is found; after that it holds the seller's items.
     */
    private List<CartItem> items = new ArrayList<>();
    /**
     * Cart id to fall back on when the chosen freight carries none.
     */
    private String cartId;
    private ListView list;
    private EditText receiverName;
    private EditText receiverDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_in_store);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.checkout_address_withdrawal_in_store);

        list = (ListView) findViewById(R.id.withdraw_stores);
        receiverName = (EditText) findViewById(R.id.withdraw_receiver_name);
        receiverDocument = (EditText) findViewById(R.id.withdraw_receiver_document);

        CartManager cartManager = new CartManager(this);
        cartId = cartManager.getCartId();

        FreightBySeller seller = null;
        if (getIntent().hasExtra(KEY_MULTIPLE_SELLERS)) {
            seller = new Gson().fromJson(getIntent().getStringExtra(KEY_MULTIPLE_SELLERS), FreightBySeller.class);
        }
        // Without a seller, the whole cart is one seller (as the single-seller checkout has it).
        if (seller == null && cartManager.getCart() != null) {
            // Only the first seller is used, and it gets all of the cart's items, not just its
            // own.
            List<FreightBySeller> sellers = ContainerDeliveryFieldsHelper.getSellers(cartManager.getCart());
            if (sellers.size() > 0) {
                seller = sellers.get(0);
                seller.setCartItems(cartManager.getCart().getItems());
            }
        }

        // The freight already chosen for these items, if any; its row comes checked below.
        Freight selected = null;
        if (seller != null) {
            items = seller.getCartItems();
            selected = seller.getSelectedFreight();
            if (seller.getAvailableFreights() != null) {
                for (Freight freight : seller.getAvailableFreights()) {
                    // Only pickup freights are kept; the seller's other freight types are left out
                    // of the list.
                    if (freight.getType() == Freight.Type.WITHDRAW_IN_STORE) stores.add(freight);
                }
            }
        }

        List<String> rows = new ArrayList<>();
        for (Freight freight : stores) {
            // Each row reads "description - price", with the price formatted from the freight's
            // price range.
            rows.add(freight.getDescription() + " - " + ContainerDeliveryFieldsHelper.formatFreightPriceForList(this,
                    ContainerDeliveryFieldsHelper.getFreightPriceRange(freight, null)));
        }
        // The single-choice row layout draws the radio mark; confirm reads the checked position
        // back from the ListView.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        // The empty message is shown only when no pickup freight was found.
        findViewById(R.id.withdraw_empty).setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);

        // The store already chosen for these items comes checked, with its receiver.
        for (int i = 0; selected != null && i < stores.size(); i++) {
            // Ids match ignoring case, and a store with a null id never matches. For example, if
            // selected has id "A1" and the third store has "a1", row 2 is checked and both
            // receiver fields are filled from selected.
            if (stores.get(i).getId() != null && stores.get(i).getId().equalsIgnoreCase(selected.getId())) {
                list.setItemChecked(i, true);
                receiverName.setText(selected.getReceiverName());
                receiverDocument.setText(selected.getReceiverDocument());
            }
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // getCheckedItemPosition returns INVALID_POSITION when no row is checked.
        int position = list.getCheckedItemPosition();
        // With no row checked, or a position past the end of stores, an error dialog asks for a
        // store and nothing is sent.
        if (position == AdapterView.INVALID_POSITION || position >= stores.size()) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.withdraw_in_store_choose_store);
            dialog.show();
            return;
        }
        Freight store = stores.get(position);

        MultiFreightRequest request = new MultiFreightRequest();
        // A cart id on the freight takes priority over the one read from CartManager in onCreate.
        request.setCartId(store.getCartId() != null ? store.getCartId() : cartId);
        // Both receiver fields are sent exactly as typed, even when empty; nothing checks them
        // here.
        request.setReceiverName(receiverName.getText().toString());
        request.setReceiverDocument(receiverDocument.getText().toString());
        // The list is created empty before addFreight is used, so each item adds exactly one
        // entry.
        request.setFreights(new ArrayList<MultiFreightRequestItem>());
        for (CartItem item : items) {
            // Every item gets the same store id and pickup point; the third argument is left null.
            request.addFreight(new MultiFreightRequestItem(item.getSkuId(), store.getId(), null, store.getPickupPointId()));
        }

        // The loading dialog is dismissed in both the success and the error callback.
        showLoadingDialog();
        CartService.getInstance(this).addMultiFreight(request, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(@NotNull Cart cart) {
                dismissLoadingDialog();
                new CartManager(WithdrawInStoreActivity.this).saveCart(cart);

                // RESULT_OK is set only after the returned cart has been saved, and the screen
                // then closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();

                // An error with a positive code goes to showToast. A code of zero or below gets a
                // short toast with the text MibevelErrorMessage builds for it.
                if (error.getCode() > 0) {
                    showToast(error);
                } else {
                    Toast.makeText(WithdrawInStoreActivity.this, MibevelErrorMessage.getMessage(WithdrawInStoreActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
