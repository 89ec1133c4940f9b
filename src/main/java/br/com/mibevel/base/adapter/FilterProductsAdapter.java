/*
 * Shows the facets given to setFacets as one text row each, formatted from the facet's name and
 * value; the list is held as given, and an unset list counts as empty.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.FacetItem;

import java.util.List;

/**
 * The filters in use on the results header, one chip per facet value ("Marca: Serra Alta").
 */
public class FilterProductsAdapter extends RecyclerView.Adapter<FilterProductsAdapter.Holder> {

    private Context context;
    /**
     * Held by reference, so changes to it appear only after setFacets or another notify.
     */
    private List<FacetItem> facets;

    public FilterProductsAdapter(Context context) {
        this.context = context;
    }

    public void setFacets(List<FacetItem> facets) {
        this.facets = facets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_filter_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FacetItem item = facets.get(position);
        holder.text.setText(context.getString(R.string.catalog_filter_chip, item.getName(), item.getValue()));
    }

    @Override
    public int getItemCount() {
        // Returns zero until setFacets is first called, so binding never reads a null list.
        return facets != null ? facets.size() : 0;
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView text;

        Holder(View itemView) {
            super(itemView);
            // The root of the inflated layout must be the TextView itself, or this cast fails.
            text = (TextView) itemView;
        }
    }
}
