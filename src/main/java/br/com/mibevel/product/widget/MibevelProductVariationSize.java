package br.com.mibevel.product.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.mibevel.product.adapter.ProductVariationSizeAdapter;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a size variation as a horizontal row of buttons, with the variation's name as
 * title.
 */
public class MibevelProductVariationSize extends RelativeLayout implements MibevelProductVariation, ProductVariationSizeAdapter.ProductVariationSizeListener {

    public static class Size {
        public String name;
        public boolean checked;
        public boolean enabled;
    }

    private final OrderVariation type;
    private final ListenerSimple listener;
    private final int index;
    private final List<Size> sizes = new ArrayList<>();
    private final ProductVariationSizeAdapter adapter;
    private String selected;

    /**
     * index comes back in listener.updateSelection. showEnable goes to the adapter: a size is
     * selectable when its enabled flag equals it. (guess) compact is the dialog's form; the view
     * is the same in both. showTitle shows the variation's name over the list.
     */
    public MibevelProductVariationSize(Context context, OrderVariation type, ListenerSimple listener, int index, boolean showEnable, boolean compact, boolean showTitle) {
        super(context);
        this.type = type;
        this.listener = listener;
        this.index = index;
        this.adapter = new ProductVariationSizeAdapter(context, this, sizes, showEnable);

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
        for (Size size : sizes) {
            size.checked = size.name.equals(selected);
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
        sizes.clear();
        selected = null;

        if (nodes != null) {
            for (ProductVariationTree node : nodes) {
                if (node == null || node.getType() != type) {
                    continue;
                }
                Size size = null;
                for (Size existing : sizes) {
                    if (existing.name.equals(node.getValue())) {
                        size = existing;
                        break;
                    }
                }
                if (size == null) {
                    size = new Size();
                    size.name = node.getValue();
                    sizes.add(size);
                }
                size.enabled = size.enabled || (enabled && node.isEnabled());
            }
        }

        if ((canHide || getVisibility() == GONE) && sizes.size() == 1) {
            sizes.get(0).checked = true;
            selected = sizes.get(0).name;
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
    public void changeOptionsClass(Size size) {
        listener.updateSelection(index);
    }
}
