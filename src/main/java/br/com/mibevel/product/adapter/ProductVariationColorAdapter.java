/*
 * Shows color variations as rows with an image, a name and a checkbox, and keeps a single
 * selection in the caller's list. The showEnable flag picks which colors can be chosen: a color is
 * selectable only when its enabled value equals showEnable, and the others are drawn disabled with
 * the unavailable marker. A tap on a selectable row clears checked on every color in the shared
 * list, checks the tapped one, calls the listener with the name and then with the Color object,
 * and rebinds all rows. The list is held by reference, so the caller sees the changed checked
 * flags.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationColor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ProductVariationColorAdapter extends RecyclerView.Adapter<ProductVariationColorAdapter.Holder> {
    private ProductVariationColorListener listener;
    /**
     * Caller's list, mutated in place by row clicks.
     */
    private List<MibevelProductVariationColor.Color> colors;
    private Context context;
    /**
     * true makes enabled colors selectable; false inverts this so only colors with enabled false
     * can be chosen.
     */
    private boolean showEnable;
    private int valor;

    public ProductVariationColorAdapter(Context context, ProductVariationColorListener listener, List<MibevelProductVariationColor.Color> colors, boolean showEnable) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
        this.showEnable = showEnable;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_color, parent, false);
        return (new Holder(view));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        // Holders are never reused, so each bind starts from freshly inflated views; otherwise the
        // setEnabled(false) calls and the alpha below, which are never undone, would carry over to
        // other rows.
        holder.setIsRecyclable(false);
        final MibevelProductVariationColor.Color color = colors.get(position);

        holder.name.setText(color.name);
        // Shown checked only when the color is checked and also selectable, e.g. showEnable true,
        // enabled false, checked true gives an unchecked box.
        holder.check.setChecked(color.checked && showEnable == color.enabled);
        holder.image_unavailable.setVisibility(View.GONE);

        // Same test as the click handler, negated: this is the non-selectable group.
        if (color.enabled == !showEnable) {
            holder.name.setEnabled(false);
            holder.image.setEnabled(false);
            holder.image_unavailable.setVisibility(View.VISIBLE);
            holder.check.setEnabled(false);
        }

        // With a null image Glide is skipped and the ImageView keeps whatever the layout gives it.
        if (color.image != null) {
            Glide
                    .with(context)
                    .load(color.image)
                    .apply(
                            RequestOptions
                                    .placeholderOf(R.drawable.placeholder)
                                    .fitCenter()
                                    .centerInside())
                    .into(holder.image);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (color.enabled == showEnable) {
                    // Clearing every flag before setting the tapped one keeps at most one color
                    // checked.
                    for (int i = 0; i < colors.size(); i++) {
                        colors.get(i).checked = false;
                    }

                    color.checked = true;
                    listener.changeOption(color.name);
                    listener.changeOptionClass(color);
                    // A full rebind is needed so the row that was checked before is redrawn
                    // unchecked.
                    notifyDataSetChanged();
                }
            }
        });

        // Dimming depends on enabled alone, so with showEnable false the selectable rows are the
        // ones dimmed.
        if (!color.enabled) {
            holder.itemView.setAlpha(0.4f);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CheckBox check;
        private TextView name;
        private ImageView image_unavailable;

        public Holder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.adapter_product_variation_color_image);
            this.check = itemView.findViewById(R.id.adapter_product_variation_color_check);
            this.name = itemView.findViewById(R.id.adapter_product_variation_color_text);
            this.image_unavailable = itemView.findViewById(R.id.adapter_product_variation_color_unavailable);
        }
    }


    public interface ProductVariationColorListener {
        void changeOption(String name);
        void changeOptionClass(MibevelProductVariationColor.Color colors);
    }
}
