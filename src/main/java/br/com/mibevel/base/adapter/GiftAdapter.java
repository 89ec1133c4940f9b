/*
 * Flattens a list of gifts into a single ListView sequence. The constructor walks each gift and
 * records one header row plus one row per available item, and every other method resolves a
 * position through those records. Headers show how many items the gift allows. Item rows are
 * SelectableGiftView checkboxes whose changes write straight into the CartItem's selected flag,
 * capped per gift through countSelected. The rows are built once, so later changes to a gift's
 * item list are not reflected.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.gift.presentation.widget.SelectableGiftView;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of the cart as sections: a header per gift ("choose N gifts") followed by a row per
 * available item. Checking a row marks the item selected, unless the gift already has as many
 * selected items as it allows; getGifts hands the edited gifts back.
 */
public class GiftAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final List<Gift> gifts;
    /** Per row: {gift index, item index}, item index -1 for the header. */
    private final List<int[]> rows = new ArrayList<>();

    /**
     * Builds the rows in order, and a gift whose available items are null gets only its header;
     * two gifts with 2 and 1 items give {0,-1},{0,0},{0,1},{1,-1},{1,0}.
     */
    public GiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        // A null list becomes empty, giving zero rows.
        this.gifts = gifts != null ? gifts : new ArrayList<Gift>();
        for (int g = 0; g < this.gifts.size(); g++) {
            rows.add(new int[]{g, -1});
            List<CartItem> items = this.gifts.get(g).getAvailableItems();
            for (int i = 0; items != null && i < items.size(); i++) {
                rows.add(new int[]{g, i});
            }
        }
    }

    public List<Gift> getGifts() {
        // Returns the same list that was passed in, with its items edited in place by the
        // checkboxes.
        return gifts;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        int[] row = rows.get(position);
        Gift gift = gifts.get(row[0]);
        // A header row returns the Gift, and an item row returns its CartItem.
        return row[1] < 0 ? gift : gift.getAvailableItems().get(row[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView recycle headers only into headers and item rows only
        // into SelectableGiftViews, which the cast in getView depends on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is clickable as a list item; selection goes through the checkbox instead.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int[] row = rows.get(position);
        final Gift gift = gifts.get(row[0]);

        if (row[1] < 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gift_header, parent, false);
            }
            TextView title = convertView.findViewById(R.id.gift_header_title);
            String quantity = context.getResources().getQuantityString(R.plurals.gift_dialog_N_gifts, gift.getAvailableQuantity(), gift.getAvailableQuantity());
            title.setText(context.getString(R.string.gift_dialog_description_with_options, quantity));
            return convertView;
        }

        final SelectableGiftView view = convertView != null ? (SelectableGiftView) convertView : new SelectableGiftView(context);
        final CartItem item = gift.getAvailableItems().get(row[1]);
        // Removed before setGiftItem, so any checked state it sets does not fire the listener of
        // the item this view showed before.
        view.setOnCheckedChangeListener(null);
        view.setGiftItem(item);
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With availableQuantity 2 and two items already selected, a third check is undone
                // and a toast is shown; unchecking always goes through.
                if (isChecked && countSelected(gift) >= gift.getAvailableQuantity()) {
                    // The listener is removed while unchecking so the revert does not re-enter
                    // this method, and is then put back.
                    view.setOnCheckedChangeListener(null);
                    view.setChecked(false);
                    view.setOnCheckedChangeListener(this);
                    Toast.makeText(context, R.string.gift_dialog_all_selected_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                item.setSelected(isChecked);
            }
        });
        return view;
    }

    private int countSelected(Gift gift) {
        int count = 0;
        for (CartItem item : gift.getAvailableItems()) {
            if (item.isSelected()) count++;
        }
        return count;
    }
}
