/*
 * Previews the non-gift items of a cart in checkout as at most three rows. Positions 0 and 1 show
 * products. Position 2, when present, is a footer that starts an activity from the Intent supplied
 * by the IntentForResumeProductsActivity callback. The item list is filtered and copied once in
 * the constructor.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.mibevel.base.R;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.model.CartItem;

import java.util.ArrayList;
import java.util.List;

public class CheckoutResumeProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                         context;
    protected List<CartItem>              items;
    protected static final int T_NORMAL = 0;
    protected static final int T_FOOTER = 1;

    private CheckoutResumeProductsAdapter.IntentForResumeProductsActivity resumeProductsActivity;

    public CheckoutResumeProductsAdapter(Context context,
                                         List<CartItem> items,
                                         CheckoutResumeProductsAdapter.IntentForResumeProductsActivity resumeProductsActivity) {
        this.context = context;
        // A new list is filled, so gift items are dropped without touching the caller's list, and
        // later changes to that list are not seen.
        this.items = new ArrayList<>();
        for (CartItem item : items) {
            if (!item.isGift()) {
                this.items.add(item);
            }
        }
        this.resumeProductsActivity = resumeProductsActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != T_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_checkout_product_row, parent, false);
            return new CheckoutResumeProductsAdapter.Holder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_checkout_product_more_button, parent, false);
            return new CheckoutResumeProductsAdapter.Footer(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CheckoutResumeProductsAdapter.Holder) {
            _onBindViewHolder((CheckoutResumeProductsAdapter.Holder) holder, position);
        }
        else {
            // Every non-product holder is a footer, and its click opens the full product list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openResumeProductsActivity();
                }
            });
        }
    }

    protected void openResumeProductsActivity() {
        // The Intent is requested from the callback at click time and started from the adapter's
        // context.
        Intent intent = resumeProductsActivity.intentForResumeProductsActivity();
        context.startActivity(intent);
    }

    private void _onBindViewHolder(CheckoutResumeProductsAdapter.Holder holder, int position) {
        CartItem cartItem = items.get(position);
        holder.mibevelCartProductView.setCartProduct(cartItem);
    }

    @Override
    public int getItemCount() {
        // Capped at three rows. Five items give two products plus the footer; exactly three items
        // also end in the footer, so the third item is not shown as a row; two items give two
        // products and no footer.
        return Math.min(3, items.size());
    }

    public class Footer extends RecyclerView.ViewHolder {

        public Footer(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position from 2 on is the footer; given the cap in getItemCount, only position 2
        // ever reaches this.
        if (position > 1) {
            return T_FOOTER;
        }
        return T_NORMAL;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private MibevelCartProductView mibevelCartProductView;

        public Holder(View itemView) {
            super(itemView);
            this.mibevelCartProductView = (MibevelCartProductView) itemView.findViewById(R.id.checkout_product_view);
        }
    }

    public interface IntentForResumeProductsActivity {
        Intent intentForResumeProductsActivity();
    }
}
