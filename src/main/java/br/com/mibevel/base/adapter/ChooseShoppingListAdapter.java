/*
 * Backs a RecyclerView whose position 0 is always a create-list card and whose later positions are
 * checkbox rows. Two sources can feed the rows. While storeShoplists holds anything, its entries
 * are shown and keyed by name; otherwise shoppingLists rows are shown and keyed by id. Every
 * checkbox change goes through setChecked, which updates the checked set and tells the listener to
 * show or hide the add button, and the getters filter each list by that set. Creating a list is
 * handed to listener.createList; addCreateShoplist and addCheckedStoreList put a new list first
 * and checked.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.model.StoreShoplist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lists of ChooseShoppingListDialog: a first card to name a new list, then one checkable card
 * per list. It holds either ShoppingList rows (by id) or StoreShoplist rows of the Organomix type
 * (by name); checks are kept by id or name, so they survive a reload of the lists. The add button
 * is enabled only while some list is checked.
 */
public class ChooseShoppingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NEW_LIST = 0;
    private static final int TYPE_LIST = 1;

    private final Context context;
    private final ChooseShoppingListAdapterListener listener;
    private final List<ShoppingList> shoppingLists = new ArrayList<>();
    private final List<StoreShoplist> storeShoplists = new ArrayList<>();
    /**
     * Keys of checked rows, ids for ShoppingList and names for StoreShoplist; both kinds share
     * this one set, and each getter filters its own list by it.
     */
    private final Set<String> checked = new HashSet<>();

    public ChooseShoppingListAdapter(Context context, ChooseShoppingListAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        // Nothing starts checked, so the add button begins hidden.
        listener.hideAddButton();
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows those lists twice.
     */
    public void addShoplists(List<ShoppingList> lists) {
        if (lists != null) {
            shoppingLists.addAll(lists);
        }
        notifyDataSetChanged();
    }

    /**
     * The created list is shown first among the lists, already checked.
     */
    public void addCreateShoplist(ShoppingList list) {
        // Index 0 of the list is adapter position 1, just under the create card.
        shoppingLists.add(0, list);
        setChecked(list.getId(), true);
        notifyDataSetChanged();
    }

    public void setStoreShoplists(List<StoreShoplist> lists) {
        // Replaces the store lists, but checked names stay in the set, so a list whose name was
        // checked before shows checked again.
        storeShoplists.clear();
        if (lists != null) {
            storeShoplists.addAll(lists);
        }
        notifyDataSetChanged();
    }

    public void addCheckedStoreList(StoreShoplist list) {
        storeShoplists.add(0, list);
        setChecked(list.getName(), true);
        notifyDataSetChanged();
    }

    public List<ShoppingList> getShoppingListsChecked() {
        List<ShoppingList> result = new ArrayList<>();
        for (ShoppingList list : shoppingLists) {
            if (checked.contains(list.getId())) {
                result.add(list);
            }
        }
        return result;
    }

    public List<StoreShoplist> getStoreShoppingListsChecked() {
        List<StoreShoplist> result = new ArrayList<>();
        for (StoreShoplist list : storeShoplists) {
            if (checked.contains(list.getName())) {
                result.add(list);
            }
        }
        return result;
    }

    /**
     * This is the only place checked changes, so the add button always follows the set: the first
     * check shows it and unchecking the last hides it.
     */
    private void setChecked(String key, boolean isChecked) {
        if (isChecked) {
            checked.add(key);
        } else {
            checked.remove(key);
        }

        if (checked.isEmpty()) {
            listener.hideAddButton();
        } else {
            listener.showAddButton();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the create card whatever the content, which is why list rows read index
        // position - 1.
        return position == 0 ? TYPE_NEW_LIST : TYPE_LIST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_NEW_LIST) {
            return new NewListHolder(inflater.inflate(R.layout.adapter_choose_shopping_list_new, parent, false));
        }
        return new ListHolder(inflater.inflate(R.layout.adapter_choose_shopping_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NewListHolder) {
            final EditText name = ((NewListHolder) viewHolder).name;
            ((NewListHolder) viewHolder).create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A list needs a name.
                    if (TextUtils.isEmpty(name.getText().toString().trim())) {
                        // A blank or spaces-only name stops here with an inline error, and
                        // createList is not called.
                        name.setError(context.getString(R.string.orders_shopping_list_name_required));
                        return;
                    }
                    // Passes the trimmed name; the field is cleared only after a valid create, so
                    // a rejected name stays editable.
                    listener.createList(name.getText().toString().trim());
                    name.setText("");
                }
            });
            return;
        }

        final String key;
        String title;
        // Any store list hides every ShoppingList row; getItemCount uses the same test, so the
        // positions match.
        if (!storeShoplists.isEmpty()) {
            key = storeShoplists.get(position - 1).getName();
            title = key;
        } else {
            key = shoppingLists.get(position - 1).getId();
            title = shoppingLists.get(position - 1).getName();
        }

        CheckBox box = ((ListHolder) viewHolder).box;
        // The listener is cleared before setChecked, so restoring the state of a recycled box does
        // not fire the previous row's listener and flip its key.
        box.setOnCheckedChangeListener(null);
        box.setText(title);
        box.setChecked(checked.contains(key));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // key is captured per bind, so the toggle updates the list this row was bound to.
                setChecked(key, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts one for the create card plus the rows of whichever source is shown: 3 store lists
        // give 4, and with no store lists 5 ShoppingLists give 6.
        return 1 + (storeShoplists.isEmpty() ? shoppingLists.size() : storeShoplists.size());
    }

    private static class NewListHolder extends RecyclerView.ViewHolder {
        final EditText name;
        final View create;

        NewListHolder(View view) {
            super(view);
            name = view.findViewById(R.id.adapter_choose_shopping_list_new_name);
            create = view.findViewById(R.id.adapter_choose_shopping_list_new_create);
        }
    }

    private static class ListHolder extends RecyclerView.ViewHolder {
        final CheckBox box;

        ListHolder(View view) {
            super(view);
            box = view.findViewById(R.id.adapter_choose_shopping_list_check);
        }
    }

    public interface ChooseShoppingListAdapterListener {
        void createList(String name);

        void hideAddButton();

        void showAddButton();
    }
}
