/*
 * Lets the user choose items for each gift offered on the current cart and sends the choices to
 * CartService. Gifts come from the cart held by CartManager and are shown through GiftAdapter. On
 * save, each gift becomes one GiftRequest with the cart id and its selected available items. The
 * returned cart is saved back through CartManager, and the activity finishes with RESULT_OK.
 */
package br.com.mibevel.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import br.com.mibevel.base.adapter.GiftAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.widget.MibevelSectionListView;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.GiftItem;
import br.com.mibevel.provider.model.GiftRequest;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends MibevelBaseActivity {

    private GiftAdapter adapter;
    private CartManager cartManager;
    private MibevelToastNotification toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalApis.getInstance().initialize(this);
        setContentView(R.layout.activity_gift);
        createToolbar();
        cartManager = new CartManager(this);
        toast = MibevelToastNotification.getInstance(this);
        Button save = findViewById(R.id.gift_save);
        // Wrapping the background lets DrawableCompat tint it with the theme's primary button
        // color on all API levels.
        Drawable buttonBackground = DrawableCompat.wrap(save.getBackground());
        DrawableCompat.setTint(buttonBackground, StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        save.setBackground(buttonBackground);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        // Selections are later read back from each CartItem's isSelected flag through
        // adapter.getGifts().
        adapter = new GiftAdapter(this, cartManager.getCart().getGifts());

        MibevelSectionListView mSectionListView = findViewById(R.id.gift_list);
        mSectionListView.setOnScrollListener(null);

        mSectionListView.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_gift));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.getInstance().dispose(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the message toast is showing, an options or home press only dismisses it.
        if (toast.isShow()) {
            toast.cancel();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one request per gift, even when none of its items is selected, in which case the
     * items list is empty. An analytics event is sent for each selected item before the request
     * goes out.
     */
    private void clickSave() {
        showLoadingDialog();

        List<Gift> gifts = adapter.getGifts();

        List<GiftRequest> requests = new ArrayList<>();

        for (Gift gift : gifts) {
            GiftRequest request = new GiftRequest();
            request.setCartId(cartManager.getCartId());
            request.setGiftId(gift.getId());

            List<GiftItem> items = new ArrayList<>();

            for (CartItem item : gift.getAvailableItems()) {
                if (item.isSelected()) {
                    ExternalApis.getInstance().sendInsertGift(item.getName());
                    GiftItem giftItem = new GiftItem();
                    giftItem.setId(item.getId());
                    giftItem.setSellerId(item.getSellerId());
                    items.add(giftItem);
                }
            }

            request.setItems(items);
            requests.add(request);
        }

        CartService.getInstance(this).addGifts(requests, cartReturn);
    }

    /**
     * Shared callback for addGifts. On success, the new cart is stored before the result is set,
     * so the caller sees the updated cart. A toast appears only when the first message has text.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NonNull Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);
            if (cart.getMessages() != null && cart.getMessages().size() > 0 && cart.getMessages().get(0).getMessage() != null) {
                toast.setMessages(cart.getMessages());
                toast.show();
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            // On error, the activity stays open so the user can adjust the selection and save
            // again.
            showError(error);
        }
    };

    private void createToolbar() {
        setTitle(getResources().getString(R.string.title_activity_gift));
        setDisplayHomeAsUpEnabled(true);
    }
}
