/*
 * Displays one checkout row per seller's freight group. Each row shows a plural title with the
 * seller name, the first cart item's name and quantity, and a delivery description that follows
 * the chosen freight and delivery window. When a group has more than one item, a link opens
 * ResumeProductsActivity with all of its items. Rows whose group has available freights are
 * clickable and report to the Listener. Rows without any show an error view whose button asks the
 * listener to remove that seller from the cart. setFreights swaps the list and rebinds every row.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ResumeProductsActivity;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;

import java.util.List;

public class CheckoutMultiFreightAdapter extends RecyclerView.Adapter<CheckoutMultiFreightAdapter.Holder> {

    private Context                     context;
    /**
     * May be null; getItemCount then returns 0, so onBindViewHolder never reads a null list.
     */
    private List<FreightBySeller>       freights;
    private CheckoutMultiFreightAdapter.Listener listener;

    public CheckoutMultiFreightAdapter(Context context, List<FreightBySeller> freights, CheckoutMultiFreightAdapter.Listener listener) {
        this.context = context;
        this.freights = freights;
        this.listener = listener;
    }

    /**
     * Replaces the list reference without diffing, so every visible row is rebound from the new
     * list.
     */
    public void setFreights(List<FreightBySeller> freights) {
        this.freights = freights;
        notifyDataSetChanged();
    }

    @Override
    public CheckoutMultiFreightAdapter.Holder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_checkout_multi_freight, parent, false);
        return new CheckoutMultiFreightAdapter.Holder(view, parent);
    }

    @Override
    public void onBindViewHolder(CheckoutMultiFreightAdapter.Holder holder, int i) {

        final FreightBySeller freight = freights.get(i);

        // Only the last row hides its divider. For example, with 3 freights, position 2 hides it
        // and positions 0 and 1 show it. The explicit VISIBLE branch matters because a recycled
        // holder may previously have been bound as the last row.
        if (i + 1 == freights.size()) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The plural form is chosen by the number of cart items, and the seller name is passed as
        // the format argument.
        holder.title.setText(context.getResources().getQuantityString(R.plurals.label_products_of_X, freight.getCartItems().size(), freight.getSellerName()));
        // Only the first cart item is previewed; with an empty item list this block is skipped.
        if (freight.getCartItems().size() >= 1) {
            holder.productName.setText(freight.getCartItems().get(0).getName());
            // A quantity of 1 or less hides the label. A quantity of 3 shows it, formatted with 3
            // and using the plural form chosen for 3.
            if (freight.getCartItems().get(0).getQuantity() <= 1) {
                holder.productQuantity.setVisibility(View.GONE);
            }
            else {
                holder.productQuantity.setVisibility(View.VISIBLE);
                holder.productQuantity.setText(context.getResources().getQuantityString(R.plurals.orders_product_quantity,
                                                                                       freight.getCartItems().get(0).getQuantity(),
                                                                                       freight.getCartItems().get(0).getQuantity()));
            }
        }
        // The link and its divider appear only for two or more items; with 4 items the text is
        // formatted with 4.
        if (freight.getCartItems().size() <= 1) {
            holder.moreProducts.setVisibility(View.GONE);
            holder.moreProductsDivider.setVisibility(View.GONE);
        }
        else {
            holder.moreProducts.setVisibility(View.VISIBLE);
            holder.moreProductsDivider.setVisibility(View.VISIBLE);
            holder.moreProducts.setText(context.getString(R.string.label_see_all_n_products, freight.getCartItems().size()));
            holder.moreProducts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target activity gets the seller name under "ScreenTitleExtra" and the
                    // item list as a Gson JSON string under "CartItems". The receiving side must
                    // parse that JSON back into cart items.
                    Intent intent = new Intent(context, ResumeProductsActivity.class);
                    intent.putExtra("ScreenTitleExtra", freight.getSellerName());
                    intent.putExtra("CartItems", new Gson().toJson(freight.getCartItems()));
                    context.startActivity(intent);
                }
            });
        }

        // The description has three states. With no freight selected, a prompt appears in the
        // default color. With a freight selected that has no delivery windows, the freight is
        // formatted with a null window. Otherwise, the selected window is formatted in, or a
        // date-and-time prompt is shown if no window is picked yet.
        if (freight.getSelectedFreight() == null) {
            holder.description.setText(R.string.choose_delivery_type);
            holder.description.setTextColor(context.getResources().getColor(R.color.text_default));
        }
        else {
            // Any selected freight is drawn in the store's primary color, read from the StoreTheme
            // singleton.
            int primaryColor = StoreTheme.getInstance(context).getMibevelTheme().getMibevelColor().getFormattedColor();
            holder.description.setTextColor(primaryColor);
            if (freight.getSelectedFreight().getAvailableDeliveryWindows() == null || freight.getSelectedFreight().getAvailableDeliveryWindows().size() == 0) {
                holder.description.setText(ContainerDeliveryFieldsHelper
                                                   .formatFreightForFinal(context,
                                                                          freight.getSelectedFreight(),
                                                                          null));
            }
            else {
                if (freight.getSelectedFreight().getSelectedDeliveryWindows() != null) {
                    holder.description.setText(ContainerDeliveryFieldsHelper
                                                       .formatFreightForFinal(context,
                                                                              freight.getSelectedFreight(),
                                                                              freight.getSelectedFreight()
                                                                                      .getSelectedDeliveryWindows()));
                }
                else {
                    holder.description.setText(context.getResources().getString(R.string.choose_delivery_date_and_time));
                }
            }
        }

        // The presence of available freights decides the row mode. Available rows show the
        // description and forward whole-row clicks. Unavailable rows show the error view and the
        // removal button instead.
        if (freight.getAvailableFreights() != null && freight.getAvailableFreights().size() > 0) {
            holder.description.setVisibility(View.VISIBLE);
            holder.deliveryNotAvailable.setVisibility(View.GONE);
            holder.deliveryNotAvailableButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMultiFreight(freight, freight.getSellerName());
                    }
                }
            });
            holder.itemView.setClickable(true);
        }
        else {
            holder.description.setVisibility(View.GONE);
            holder.deliveryNotAvailable.setVisibility(View.VISIBLE);
            holder.deliveryNotAvailableButton.setVisibility(View.VISIBLE);
            holder.deliveryNotAvailableButton.setCustomColor(context.getResources().getColor(R.color.red_alert));

            // The click listener and clickable flag are cleared explicitly because a recycled
            // holder may still carry them from an earlier available row.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.deliveryNotAvailableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickRemoveSellerFromCart(freight);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (freights == null) {
            return 0;
        }
        return freights.size();
    }

    /**
     * Caches the row's views by id once per inflated layout so binding does no lookups.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private TextView    title;
        private TextView    productName;
        private TextView    productQuantity;
        private TextView    moreProducts;
        private TextView    description;
        private View        divider;
        private View        moreProductsDivider;
        private View deliveryNotAvailable;
        private MibevelButton deliveryNotAvailableButton;
        private ViewGroup parent;

        public Holder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            this.title = (TextView) itemView.findViewById(R.id.checkout_multifreight_title);
            this.productName = (TextView) itemView.findViewById(R.id.package_product_title);
            this.productQuantity = (TextView) itemView.findViewById(R.id.package_product_quantity);
            this.moreProducts = (TextView) itemView.findViewById(R.id.package_see_more_products);
            this.description = (TextView) itemView.findViewById(R.id.checkout_multifreight_description);
            this.divider = itemView.findViewById(R.id.checkout_multifreight_divider);
            this.moreProductsDivider = itemView.findViewById(R.id.package_more_products_divider);
            this.deliveryNotAvailable = itemView.findViewById(R.id.checkout_multifreight_error);
            this.deliveryNotAvailableButton = (MibevelButton) itemView.findViewById(R.id.checkout_multifreight_error_buton);
        }
    }

    /**
     * Implemented by the screen hosting the list; receives row taps and removal requests for a
     * seller's group.
     */
    public interface Listener {
        void onClickMultiFreight(FreightBySeller freight, String sellerName);

        void onClickRemoveSellerFromCart(FreightBySeller freight);
    }
}
