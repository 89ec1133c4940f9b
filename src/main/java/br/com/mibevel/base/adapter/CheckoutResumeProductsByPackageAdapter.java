/*
 * Builds one vertical block per FreightBySeller entirely in code. onCreateViewHolder makes an
 * empty padded LinearLayout, and onBindViewHolder clears and refills it on every bind. The
 * seller's non-gift items set the title's plural, the product rows shown and whether a see-all
 * link appears. That link asks the IntentForResumeProductsActivity callback for an Intent, adds
 * the seller name and the items as JSON, and starts it. The freight line comes from
 * ContainerDeliveryFieldsHelper only when a freight is selected.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ResumeProductsActivity;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.FreightBySeller;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout resume by package: one block per seller with its title, up to two of its products (gifts
 * left out), a "see all" link when it has more, and the chosen freight.
 */
public class CheckoutResumeProductsByPackageAdapter extends RecyclerView.Adapter<CheckoutResumeProductsByPackageAdapter.Holder> {

    /**
     * Number of product rows shown per block before the see-all link takes over; with 5 non-gift
     * items a block gets 2 rows plus a link for 5.
     */
    private static final int MAX_PRODUCTS = 2;

    private final Context context;
    /**
     * The reference is stored, not copied, so there is one block per element in the caller's
     * order; changes to that list need a notify from the caller.
     */
    private final List<FreightBySeller> sellers;
    /**
     * Supplies the Intent for the full product list; the adapter only adds extras and starts it,
     * so the callback decides which screen opens.
     */
    private final IntentForResumeProductsActivity resumeProductsActivity;

    public CheckoutResumeProductsByPackageAdapter(Context context, Cart cart, List<FreightBySeller> sellers,
                                                  IntentForResumeProductsActivity resumeProductsActivity) {
        this.context = context;
        this.sellers = sellers;
        this.resumeProductsActivity = resumeProductsActivity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 12dp to pixels for the current density, for example 36px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setPadding(padding, padding, padding, padding);
        // Uses RecyclerView.LayoutParams because the block goes straight into the RecyclerView:
        // full width, with height taken from the content.
        block.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(block);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FreightBySeller seller = sellers.get(position);
        LinearLayout block = (LinearLayout) holder.itemView;
        // A recycled block still holds the views of the seller bound before, so without this clear
        // the rows would pile up.
        block.removeAllViews();

        // Final and captured by the click listener, so the link sends the same filtered list that
        // was counted for the title.
        final List<CartItem> items = new ArrayList<>();
        for (CartItem item : seller.getCartItems()) {
            if (!item.isGift()) {
                items.add(item);
            }
        }

        TextView title = new TextView(context);
        // Picks the plural by the count of non-gift items and passes the seller name as the format
        // argument.
        title.setText(context.getResources().getQuantityString(R.plurals.label_products_of_X, items.size(), seller.getSellerName()));
        block.addView(title);

        // Stops at both bounds: 1 item gives one row, and 4 items give rows 0 and 1 only.
        for (int i = 0; i < items.size() && i < MAX_PRODUCTS; i++) {
            MibevelCartProductView product = new MibevelCartProductView(context);
            product.setCartProduct(items.get(i));
            block.addView(product);
        }

        if (items.size() > MAX_PRODUCTS) {
            TextView more = new TextView(context);
            // Shows the full count of non-gift items, not the number left over after the first
            // two.
            more.setText(context.getString(R.string.label_see_all_n_products, items.size()));
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = resumeProductsActivity.intentForResumeProductsActivity();
                    intent.putExtra(ResumeProductsActivity.EXTRA_TITLE, seller.getSellerName());
                    // Serializes the items with Gson into a string extra, so the receiving screen
                    // must parse the same JSON shape.
                    intent.putExtra(ResumeProductsActivity.EXTRA_CART_ITEMS, new Gson().toJson(items));
                    context.startActivity(intent);
                }
            });
            block.addView(more);
        }

        // With no freight chosen there is no freight row, so formatFreightForFinal only ever gets
        // a non-null freight.
        if (seller.getSelectedFreight() != null) {
            TextView freight = new TextView(context);
            freight.setText(ContainerDeliveryFieldsHelper.formatFreightForFinal(context, seller.getSelectedFreight(),
                    seller.getSelectedFreight().getSelectedDeliveryWindows()));
            block.addView(freight);
        }
    }

    @Override
    public int getItemCount() {
        return sellers.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The host implements this, so the adapter does not need to know how the resume screen's
     * Intent is built.
     */
    public interface IntentForResumeProductsActivity {
        Intent intentForResumeProductsActivity();
    }
}
