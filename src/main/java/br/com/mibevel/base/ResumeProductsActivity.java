package br.com.mibevel.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * All the products of a package (extras "ScreenTitleExtra", the seller, and "CartItems", the
 * items as JSON), or, with no items given, the products of the current cart, gifts left out.
 */
public class ResumeProductsActivity extends MibevelBaseActivity {
    public static final String EXTRA_TITLE = "ScreenTitleExtra";
    public static final String EXTRA_CART_ITEMS = "CartItems";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) setTitle(title);

        final List<CartItem> items = getItems();

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                MibevelCartProductView view = new MibevelCartProductView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((MibevelCartProductView) holder.itemView).setCartProduct(items.get(position), false);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });

        setContentView(list);
    }

    private List<CartItem> getItems() {
        String json = getIntent().getStringExtra(EXTRA_CART_ITEMS);
        if (json != null) {
            List<CartItem> items = new Gson().fromJson(json, new TypeToken<List<CartItem>>() {}.getType());
            if (items != null) return items;
        }

        List<CartItem> items = new ArrayList<>();
        Cart cart = CartManager.INSTANCE.getCart();
        if (cart != null && cart.getItems() != null) {
            for (CartItem item : cart.getItems()) {
                if (!item.isGift()) items.add(item);
            }
        }
        return items;
    }
}
