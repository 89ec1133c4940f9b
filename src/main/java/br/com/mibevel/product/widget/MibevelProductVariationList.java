package br.com.mibevel.product.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one variation as a horizontal row, with the variation's name as title: what the
 * color, size and default variation widgets share. Each gives the row its own adapter and item.
 */
public abstract class MibevelProductVariationList<T extends MibevelProductVariationList.Item> extends RelativeLayout implements MibevelProductVariation {

    public static class Item {
        public String name;
        public boolean checked;
        public boolean enabled;
    }

    private final OrderVariation type;
    private final ListenerSimple listener;
    private final int index;
    private final RecyclerView list;
    protected final List<T> items = new ArrayList<>();
    private String selected;

    /**
     * index comes back in listener.updateSelection. showTitle shows the variation's name over the
     * list.
     */
    protected MibevelProductVariationList(Context context, OrderVariation type, ListenerSimple listener, int index, boolean showTitle) {
        super(context);
        this.type = type;
        this.listener = listener;
        this.index = index;

        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        final MibevelTextView title = new MibevelTextView(context);
        title.setId(View.generateViewId());
        title.setText(type.getName());
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setVisibility(showTitle ? VISIBLE : GONE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(BELOW, title.getId());
        addView(list, listParams);
    }

    /** The adapter over {@link #items}; showEnable goes to it: an item is selectable when its enabled flag equals it. */
    protected void setAdapter(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
    }

    /** A new item for the node's value; the name and flags are set by the caller. */
    protected abstract T newItem(ProductVariationTree node);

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
        for (T item : items) {
            item.checked = item.name.equals(selected);
        }
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * The callers reuse one array for every level and refill it from the front, so entries of
     * another variation are skipped. A value reached under several parents is listed once, and is
     * enabled when any of its nodes is. The selection is cleared. A view already hidden as a
     * single value stays hidden and chooses its value again, or its level could not be chosen.
     */
    @Override
    public boolean updateList(ProductVariationTree[] nodes, boolean enabled, boolean canHide) {
        items.clear();
        selected = null;

        if (nodes != null) {
            for (ProductVariationTree node : nodes) {
                if (node == null || node.getType() != type) {
                    continue;
                }
                T item = null;
                for (T existing : items) {
                    if (existing.name.equals(node.getValue())) {
                        item = existing;
                        break;
                    }
                }
                if (item == null) {
                    item = newItem(node);
                    item.name = node.getValue();
                    items.add(item);
                }
                item.enabled = item.enabled || (enabled && node.isEnabled());
            }
        }

        if ((canHide || getVisibility() == GONE) && items.size() == 1) {
            items.get(0).checked = true;
            selected = items.get(0).name;
            setVisibility(GONE);
            list.getAdapter().notifyDataSetChanged();
            return true;
        }

        list.getAdapter().notifyDataSetChanged();
        return false;
    }

    /** The adapter's option click: stores the value and tells the listener. */
    protected void select(String name) {
        selected = name;
    }

    protected void onSelected() {
        listener.updateSelection(index);
    }
}
