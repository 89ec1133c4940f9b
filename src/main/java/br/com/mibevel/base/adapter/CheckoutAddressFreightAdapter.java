/*
 * Holds three pieces of state: the freight list, the selected freight and the selected delivery
 * window, and each setter redraws every row. Rows use the platform single-choice layout. The
 * selection is matched by id, not by object, so a freshly loaded list that contains the same
 * freight stays checked. Only the selected row is formatted with the window. Taps are only
 * reported to the listener; the adapter never changes its own selection, so the owner has to call
 * setSelected.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.provider.model.DeliveryWindow;
import br.com.mibevel.provider.model.Freight;

import java.util.ArrayList;
import java.util.List;

/**
 * The freight options of a delivery as a single-choice list: description, price and estimate.
 * The "withdraw in store" entry (type 1) opens the store choice instead of being selected.
 */
public class CheckoutAddressFreightAdapter extends RecyclerView.Adapter<CheckoutAddressFreightAdapter.Holder> {

    public interface Listener {
        void onClickItem(Freight freight);

        void onClickWithdrawInStone(Freight freight);
    }

    private final Context context;
    private final Listener listener;
    private List<Freight> freights = new ArrayList<>();
    private Freight selected;
    private DeliveryWindow selectedWindow;

    public CheckoutAddressFreightAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFreights(List<Freight> freights) {
        // A null list is stored as an empty one, so the count and binding need no null checks.
        this.freights = freights != null ? freights : new ArrayList<Freight>();
        notifyDataSetChanged();
    }

    public void setSelected(Freight freight) {
        this.selected = freight;
        notifyDataSetChanged();
    }

    /**
     * The chosen delivery window of the selected freight; it sets the price its row shows.
     */
    public void setSelectedWindow(DeliveryWindow window) {
        this.selectedWindow = window;
        notifyDataSetChanged();
    }

    public DeliveryWindow getSelectedWindow() {
        return selectedWindow;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Freight freight = freights.get(position);

        // The store entry shows only its description and never appears checked; its tap goes to
        // onClickWithdrawInStone instead of onClickItem.
        if (freight.getType() == Freight.Type.WITHDRAW_IN_STORE_BUTTON) {
            holder.text.setText(freight.getDescription());
            // Cleared explicitly because a recycled row may have been checked while showing a
            // normal freight.
            holder.text.setChecked(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickWithdrawInStone(freight);
                }
            });
            return;
        }

        boolean isSelected = isSelected(freight);
        // Only the selected row is formatted with the window; every other row gets null.
        holder.text.setText(ContainerDeliveryFieldsHelper.formatFreightForList(context, freight, isSelected ? selectedWindow : null));
        holder.text.setChecked(isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickItem(freight);
            }
        });
    }

    private boolean isSelected(Freight freight) {
        // Compared with TextUtils.equals, which also counts two null ids as a match.
        return selected != null && TextUtils.equals(selected.getId(), freight.getId());
    }

    @Override
    public int getItemCount() {
        return freights.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Holder(View itemView) {
            super(itemView);
            // In simple_list_item_single_choice the view with id text1 is a CheckedTextView, which
            // is what lets it be stored as one here.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
