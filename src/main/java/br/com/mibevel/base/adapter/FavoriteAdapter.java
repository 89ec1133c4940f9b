/*
 * Shows the products plus one trailing row, so getItemViewType and getItemCount both treat
 * position products.size() as the load-more row. Binding that row posts a call to
 * listener.onLoadMore and hides the row when the call returns false. New pages come in through
 * addMore, which inserts them after the existing rows. Each product row shows the name, the price
 * of the available seller and the first image of the available SKU, all resolved through
 * ProductHelper. Open, add-to-cart and remove taps go to the listener. Removal, through the row's
 * button or removeIfExists, drops the product and notifies that single position.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.product.helper.ProductHelper;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite products, one row each, followed by one load-more row. Binding the load-more row
 * asks the listener for the next page; it stays visible while the listener answers true.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PRODUCT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private final Context context;
    private final Listener listener;
    private final List<Product> products = new ArrayList<>();

    public FavoriteAdapter(Context context, Listener listener, List<Product> products) {
        this.context = context;
        this.listener = listener;
        // A null list starts the adapter empty; the elements are copied into the adapter's own
        // list, so later changes to the argument are not seen.
        if (products != null) {
            this.products.addAll(products);
        }
    }

    /**
     * Replaces every row and redraws them all; if the load-more row is on screen it is bound again
     * and so asks for a page again.
     */
    public void setProducts(List<Product> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public void addMore(List<Product> products) {
        // The old size is the first new position: with 10 products and a page of 5, rows 10 to 14
        // are inserted and the load-more row moves to 15.
        int start = this.products.size();
        this.products.addAll(products);
        notifyItemRangeInserted(start, products.size());
    }

    /**
     * Drops the row of the product with that real id; false when no row has it.
     */
    public boolean removeIfExists(String realProductId) {
        // Stops at the first match, so only one row goes even if the id appears twice.
        for (int i = 0; i < products.size(); i++) {
            // equals is called on the argument, so a product whose real id is null just does not
            // match.
            if (realProductId.equals(products.get(i).getRealId())) {
                products.remove(i);
                notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Every index past the products is the load-more row, and getItemCount makes that exactly
        // one.
        return position < products.size() ? TYPE_PRODUCT : TYPE_LOAD_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOAD_MORE) {
            // An empty anonymous holder is enough, since the load-more row needs no fields and
            // onBindViewHolder tells it apart by its not being a Holder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_favorite_load_more, parent, false)) {
            };
        }
        return new Holder(inflater.inflate(R.layout.adapter_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof Holder)) {
            final View loadMore = viewHolder.itemView;
            // Asked after the bind, so a page that arrives at once does not change the list while
            // it is being laid out.
            loadMore.post(new Runnable() {
                @Override
                public void run() {
                    // onLoadMore is asked on every bind of this row: true keeps it visible, and
                    // false hides it until the row is bound again.
                    loadMore.setVisibility(listener.onLoadMore() ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }

        Holder holder = (Holder) viewHolder;
        final Product product = products.get(position);
        // The SKU and seller chosen by ProductHelper supply the price and the images shown.
        Sku sku = ProductHelper.INSTANCE.getSkuAvailable(product);

        holder.name.setText(product.getName());
        holder.price.setText(PriceFormatter.format(context, ProductHelper.INSTANCE.getSellerAvailable(sku).Price));
        if (sku.getImages() != null && !sku.getImages().isEmpty()) {
            // Only the first image is loaded, fitted and centered inside the view.
            Picasso.with(context).load(sku.getImages().get(0).ImageUrl).fit().centerInside().into(holder.image);
        } else {
            // Cancels any pending load from the product this recycled row showed before, so that
            // image cannot land here after the view is cleared.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openProduct(product);
            }
        });
        holder.addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addToCart(product);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at click time, since removals above this row shift its position
                // after the bind.
                int index = products.indexOf(product);
                if (index < 0) {
                    // The product was already removed, for example by removeIfExists or a second
                    // tap, so nothing happens.
                    return;
                }
                // The listener sees the row still counted, as FavoriteActivity expects.
                listener.removeProduct(product);
                products.remove(index);
                notifyItemRemoved(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size() + 1;
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView price;
        final View addCart;
        final View remove;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.adapter_favorite_image);
            name = view.findViewById(R.id.adapter_favorite_name);
            price = view.findViewById(R.id.adapter_favorite_price);
            addCart = view.findViewById(R.id.adapter_favorite_add_cart);
            remove = view.findViewById(R.id.adapter_favorite_remove);
        }
    }

    public interface Listener {
        void addToCart(Product product);

        void openProduct(Product product);

        void removeProduct(Product product);

        /**
         * Asks for the next page; false when there is none.
         */
        boolean onLoadMore();
    }
}
