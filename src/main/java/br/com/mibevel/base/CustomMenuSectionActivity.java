package br.com.mibevel.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.StoreConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One section of the navigation menu as a screen of its own (the settings, Redirect type 17).
 * The extra "CustomMenuSectionType" is the section's index in the menu: the drawer lists the first
 * section's items and shows each later section as a single entry. The enabled items are listed by
 * Order, and a tap follows the item's redirect.
 */
public class CustomMenuSectionActivity extends ToolbarActivityHelper {

    public static final String EXTRA_SECTION_TYPE = "CustomMenuSectionType";

    private ItemAdapter adapter;
    private CustomMenuSection section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_menu_section);

        setDisplayHomeAsUpEnabled(true);

        CustomMenu menu = StoreConfig.getInstance(this).getNavigationMenu();
        int index = getIntent().getIntExtra(EXTRA_SECTION_TYPE, 1);

        if (index < 0 || index >= menu.getSections().size()) {
            finish();
            return;
        }
        section = menu.getSections().get(index);

        if (TextUtils.isEmpty(section.getTitle())) setTitle(R.string.screen_name_settings);
        else setTitle(section.getTitle());

        RecyclerView list = findViewById(R.id.custom_menu_section_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, as the drawer does: a login or logout elsewhere changes which
        // items are enabled.
        if (adapter != null) adapter.setItems(getItems());
    }

    /**
     * Items without an order or a redirect, and those whose redirect is disabled, are left out.
     */
    private List<CustomMenuItem> getItems() {
        List<CustomMenuItem> items = new ArrayList<>();
        if (section.getItems() == null) return items;

        for (CustomMenuItem item : section.getItems()) {
            if (item.getOrder() != null
                    && item.getRedirect() != null
                    && RedirectEvaluator.INSTANCE.isEnabled(this, item.getRedirect())) {
                items.add(item);
            }
        }
        Collections.sort(items);
        return items;
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CustomMenuItem> items = new ArrayList<>();

        void setItems(List<CustomMenuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_line, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final CustomMenuItem item = items.get(position);
            ((TextView) holder.itemView).setText(item.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectEvaluator.INSTANCE.evaluate(CustomMenuSectionActivity.this, item.getRedirect());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
