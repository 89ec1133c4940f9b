/*
 * Shows size variations as themed check buttons and keeps a single selected size in the caller's
 * list. A size can be picked only when its enabled value equals showEnable; a tap unchecks every
 * size, checks the tapped one, calls the listener with the name and then the Size object, and
 * rebinds all rows. Each bind also builds the button background from StoreTheme: the UI format
 * chooses squared or rounded drawables, and the tint marks the size as unavailable, selectable but
 * unchosen, or chosen.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.widget.MibevelCheckBox;

import java.util.List;

public class ProductVariationSizeAdapter extends RecyclerView.Adapter<ProductVariationSizeAdapter.Holder> {

    private ProductVariationSizeListener listener;
    private List<MibevelProductVariationSize.Size> sizes;
    private Context context;
    private boolean showEnable;

    public ProductVariationSizeAdapter(Context context, ProductVariationSizeListener listener, List<MibevelProductVariationSize.Size> sizes, boolean showEnable) {
        this.context = context;
        this.sizes = sizes;
        this.listener = listener;
        this.showEnable = showEnable;
    }

    @Override
    public ProductVariationSizeAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_size, parent, false);
        return (new ProductVariationSizeAdapter.Holder(view));
    }

    @Override
    public void onBindViewHolder(ProductVariationSizeAdapter.Holder holder, int position) {
        // Rows are never reused, so the alpha and backgrounds below always start from a fresh
        // view.
        holder.setIsRecyclable(false);
        final MibevelProductVariationSize.Size size = sizes.get(position);

        holder.check.setText(size.name);

        // The check button is clickable only for the selectable group, matching the test in the
        // click handler.
        holder.check.setEnabled(size.enabled == showEnable);

        // Checked only when selected and selectable, e.g. showEnable true with enabled false never
        // shows checked.
        holder.check.setChecked(size.checked && showEnable == size.enabled);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (size.enabled == showEnable) {
                    for (int i = 0; i < sizes.size(); i++) {
                        sizes.get(i).checked = false;
                    }

                    size.checked = true;
                    listener.changeOption(size.name);
                    listener.changeOptionsClass(size);
                    notifyDataSetChanged();
                }
            }
        });

        // Dimmed only when both enabled and showEnable are false, so with showEnable true no row
        // is dimmed.
        if (!size.enabled && !showEnable) {
            holder.itemView.setAlpha(0.4f);
        }

        Drawable background = null;
        UIFormat uiFormat = StoreTheme.getInstance(context).getUIFormat();

        // UIFormat.SQUARED gets the flat border drawable; any other format gets the rounded one.
        if (uiFormat == UIFormat.SQUARED) {
            background = ContextCompat.getDrawable(context, R.drawable.border_flat_button);
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.border_radius_button);
        }

        // Non-selectable sizes get the outline tinted with the first fixed color.
        if (size.enabled == !showEnable) {
            // mutate() gives this drawable its own state so the tint does not spread to other
            // drawables loaded from the same resource; SRC_IN keeps the shape's alpha and replaces
            // its color.
            background.mutate().setColorFilter(Color.parseColor("#777d7d7f"), PorterDuff.Mode.SRC_IN);
        } else {
            if (!size.checked) {
                // A selectable size that is not chosen keeps the outline, tinted with the second
                // fixed color.
                background.mutate().setColorFilter(Color.parseColor("#7d7d7f"), PorterDuff.Mode.SRC_IN);
            } else {
                // The chosen size swaps the outline for the filled drawable of the same shape.
                if (uiFormat == UIFormat.SQUARED) {
                    background = ContextCompat.getDrawable(context, R.drawable.flat_button);
                } else {
                    background = ContextCompat.getDrawable(context, R.drawable.radius_button);
                }

                // The filled drawable takes the store theme's primary button color.
                background
                        .mutate()
                        .setColorFilter(
                                StoreTheme
                                        .getInstance(context)
                                        .getMibevelTheme()
                                        .getButtonPrimaryColor()
                                        .getFormattedColor(),
                                PorterDuff.Mode.SRC_IN);
            }
        }

        holder.check.setBackground(background);
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private MibevelCheckBox check;

        public Holder(View itemView) {
            super(itemView);
            this.check = itemView.findViewById(R.id.adapter_product_variation_size_check);
        }
    }

    public interface ProductVariationSizeListener {
        void changeOption(String name);
        void changeOptionsClass(MibevelProductVariationSize.Size size);
     }
}
