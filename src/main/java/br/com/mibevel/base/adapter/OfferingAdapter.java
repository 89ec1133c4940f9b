/*
 * Shows a single-choice list of offerings for a cart item, headed by a synthetic "none" entry
 * meaning no offering. The choice is stored as the selected flag on the Offering objects
 * themselves. The constructor marks the entry matching the item's first bundle SKU, or else the
 * "none" entry. Row clicks and selectHighestPrice then move the flag, and getSelectedOffering
 * reads it back.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Offering;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class OfferingAdapter extends RecyclerView.Adapter<OfferingAdapter.Holder> {


    private List<Offering> offerings;
    private CartItem selectedOffering;
    private Context context;

    /**
     * selected and its offering list must be non-null; its Offering objects are added as they are,
     * so the selection flags set here are set on those objects.
     */
    public OfferingAdapter(Context context, CartItem selected) {
        this.context = context;
        this.offerings = new ArrayList<>();

        // Sentinel row kept at index 0; onBindViewHolder recognises it by the id "none".
        Offering clean = new Offering();
        clean.setOfferingId("none");
        clean.setSelected(false);
        offerings.add(clean);

        offerings.addAll(selected.getOfferings());

        // Only the first bundle counts as the current choice; with no bundles selectedOffering
        // stays null.
        if (selected.getBundles() != null && selected.getBundles().size() > 0)
            this.selectedOffering = selected.getBundles().get(0);

        setSelected();
    }

    /**
     * With no current bundle only the "none" entry is flagged, and other flags are left as they
     * are. Otherwise every flag is cleared and each entry whose id equals the bundle SKU, ignoring
     * case, is set; if none matches, nothing is selected.
     */
    private void setSelected() {
        if (selectedOffering == null) {
            offerings.get(0).setSelected(true);
            return;
        }


        for (Offering off : offerings) {
            off.setSelected(false);

            if (off.getOfferingId().equalsIgnoreCase(selectedOffering.getSkuId()))
                off.setSelected(true);
        }
    }

    /**
     * Finds the highest price, then in one pass clears the flagged entry and flags the first entry
     * at that price, and redraws both rows. For example, with index 1 selected and the price 30
     * first found at index 3, index 1 is cleared, index 3 is set and 3 is returned.
     */
    public int selectHighestPrice() {
        float highest = 0;

        for (Offering of : offerings)
            highest = Math.max(highest, of.getPrice());

        int lastSelected = -1;
        int indexHighest = -1;
        // The loop ends once both indices are found, so only the first entry at the highest price
        // is flagged.
        for (int i = 0; i < offerings.size() && (lastSelected == -1 || indexHighest == -1); i++) {

            if (offerings.get(i).isSelected()) {
                offerings.get(i).setSelected(false);
                lastSelected = i;
            } else if (offerings.get(i).getPrice() == highest) {
                offerings.get(i).setSelected(true);
                indexHighest = i;
            }
        }

        if (lastSelected != -1)
            notifyItemChanged(lastSelected);
        if (indexHighest != -1)
            notifyItemChanged(indexHighest);

        return indexHighest;
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_offering, parent, false);

        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Offering offering = offerings.get(position);

        holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);

        // The "none" row gets a fixed title and blank text and price.
        if (offering.getOfferingId().equalsIgnoreCase("none")) {
            holder.title.setText(context.getString(R.string.clean_offering_title));
            holder.text.setText("");
            holder.price.setText("");
        } else {
            holder.title.setText(offering.getName());
            holder.text.setText(offering.getInfo());

            holder.price.setTypeface(holder.price.getTypeface(), Typeface.BOLD);

            holder.price.setText(Methods.floatToStringCurrency(context, offering.getPrice()));
        }

        holder.check.setChecked(offering.isSelected());

        // A click on the selected row does nothing; otherwise all flags are cleared, this one is
        // set and every row is redrawn so the checkboxes agree.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offering.isSelected()) return;
                for (int i = 0; i < offerings.size(); i++)
                    offerings.get(i).setSelected(false);

                offering.setSelected(true);
                OfferingAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return offerings != null && offerings.size() > 0 ?
                offerings.size() : 0;
    }

    /**
     * Returns the last flagged entry, or a new empty Offering when none is flagged, so the result
     * is never null.
     */
    public Offering getSelectedOffering() {
        Offering offering = new Offering();

        for (Offering off : offerings)
            if (off.isSelected())
                offering = off;

        return offering;
    }

    public class Holder extends RecyclerView.ViewHolder {

        private CheckBox check;
        private TextView title;
        private TextView text;
        private TextView price;

        public Holder(View itemView) {
            super(itemView);

            this.check = itemView.findViewById(R.id.adapter_offering_check);
            this.title = itemView.findViewById(R.id.adapter_offering_title);
            this.text = itemView.findViewById(R.id.adapter_offering_text);
            this.price = itemView.findViewById(R.id.adapter_offering_price);
        }
    }
}
