package br.com.mibevel.product.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.mibevel.product.adapter.ProductVariationColorAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.Image;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a color variation as a horizontal row of swatches, with the variation's name as
 * title. (guess) A swatch shows the first image of the SKU that owns the value's first node.
 */
public class MibevelProductVariationColor extends RelativeLayout implements MibevelProductVariation, ProductVariationColorAdapter.ProductVariationColorListener {

    public static class Color {
        public String name;
        public String image;
        public boolean checked;
        public boolean enabled;
    }

    private final OrderVariation type;
    private final ListenerSimple listener;
    private final int index;
    private final List<Color> colors = new ArrayList<>();
    private final ProductVariationColorAdapter adapter;
    private final int swatchSize;
    private String selected;

    /**
     * index comes back in listener.updateSelection. showEnable goes to the adapter: a color is
     * selectable when its enabled flag equals it. (guess) compact is the dialog's form; the view
     * is the same in both. showTitle shows the variation's name over the list. (guess) What the
     * product's realId is for is unknown; it is not used.
     */
    public MibevelProductVariationColor(Context context, String productRealId, OrderVariation type, ListenerSimple listener, int index, boolean showEnable, boolean compact, boolean showTitle) {
        super(context);
        this.type = type;
        this.listener = listener;
        this.index = index;
        this.swatchSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        this.adapter = new ProductVariationColorAdapter(context, this, colors, showEnable);

        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        final MibevelTextView title = new MibevelTextView(context);
        title.setId(View.generateViewId());
        title.setText(type.getName());
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setVisibility(showTitle ? VISIBLE : GONE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        final LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(BELOW, title.getId());
        addView(list, listParams);
    }

    @Override
    public OrderVariation getType() {
        return type;
    }

    @Override
    public String getSelected() {
        return selected;
    }

    @Override
    public void setSelected(String selected) {
        this.selected = selected;
        for (Color color : colors) {
            color.checked = color.name.equals(selected);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The callers reuse one array for every level and refill it from the front, so entries of
     * another variation are skipped. A value reached under several parents is listed once, and is
     * enabled when any of its nodes is. The selection is cleared. A view already hidden as a
     * single value stays hidden and chooses its value again, or its level could not be chosen.
     */
    @Override
    public boolean updateList(ProductVariationTree[] nodes, boolean enabled, boolean canHide) {
        colors.clear();
        selected = null;

        if (nodes != null) {
            for (ProductVariationTree node : nodes) {
                if (node == null || node.getType() != type) {
                    continue;
                }
                Color color = null;
                for (Color existing : colors) {
                    if (existing.name.equals(node.getValue())) {
                        color = existing;
                        break;
                    }
                }
                if (color == null) {
                    color = new Color();
                    color.name = node.getValue();
                    final List<Image> images = node.getSku().getImages();
                    color.image = images.isEmpty() ? null : images.get(0).getUrl(swatchSize, swatchSize);
                    colors.add(color);
                }
                color.enabled = color.enabled || (enabled && node.isEnabled());
            }
        }

        if ((canHide || getVisibility() == GONE) && colors.size() == 1) {
            colors.get(0).checked = true;
            selected = colors.get(0).name;
            setVisibility(GONE);
            adapter.notifyDataSetChanged();
            return true;
        }

        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void changeOption(String name) {
        selected = name;
    }

    @Override
    public void changeOptionClass(Color color) {
        listener.updateSelection(index);
    }
}
