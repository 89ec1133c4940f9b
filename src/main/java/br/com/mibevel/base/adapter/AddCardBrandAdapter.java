/*
 * The selection is a brand number, not a list position, so several methods sharing a brand are all
 * highlighted together. getSelectedBrandName returns the first of them. Every tap goes through
 * setSelectedBrand, which redraws all icons, and callers read the choice back through the two
 * getters. Each icon comes from CheckoutController, looked up by brand.
 */
package br.com.mibevel.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.mibevel.base.checkout.CheckoutController;
import br.com.mibevel.provider.model.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The card brands of the add-card form, one icon per payment method; the selected one is shown
 * selected. A tap selects that method's brand. Brand 0 means none.
 */
public class AddCardBrandAdapter extends RecyclerView.Adapter<AddCardBrandAdapter.Holder> {

    private final List<PaymentMethod> methods;
    private int selectedBrand;

    public AddCardBrandAdapter(List<PaymentMethod> methods, int selectedBrand) {
        // A null list is replaced by an empty one, so the item count and the name lookup need no
        // null checks.
        this.methods = methods != null ? methods : new ArrayList<PaymentMethod>();
        this.selectedBrand = selectedBrand;
    }

    public void setSelectedBrand(int brand) {
        selectedBrand = brand;
        notifyDataSetChanged();
    }

    public int getSelectedBrand() {
        return selectedBrand;
    }

    /**
     * The name of the first method with the selected brand, or null.
     */
    public String getSelectedBrandName() {
        for (PaymentMethod method : methods) {
            if (method.getBrand() == selectedBrand) {
                return method.getName();
            }
        }
        // Reached when no method has the selected brand, for example brand 0.
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, parent.getResources().getDisplayMetrics());
        ImageView icon = new ImageView(parent.getContext());
        icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // The padding is one eighth of the 48 dp size on each side (6 dp), which leaves 36 dp for
        // the icon.
        icon.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new Holder(icon);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PaymentMethod method = methods.get(position);
        ImageView icon = (ImageView) holder.itemView;
        icon.setImageDrawable(new CheckoutController(icon.getContext()).getBrandIcon(method.getBrand()));
        icon.setSelected(method.getBrand() == selectedBrand);
        // Besides the selected state, unselected icons are drawn at 40% opacity and the selected
        // one fully opaque.
        icon.setAlpha(method.getBrand() == selectedBrand ? 1f : 0.4f);
        icon.setContentDescription(method.getName());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the brand that is already selected keeps it selected; a tap can never
                // set the brand back to 0.
                setSelectedBrand(method.getBrand());
            }
        });
    }

    @Override
    public int getItemCount() {
        return methods.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
