/*
 * Extends the product grid adapter with a header row at position 0, so each product row is shifted
 * by one. The header shows a category or search label and the title in the theme's detail colour.
 * It also shows a plural-aware result count and a horizontal strip of the current facets through
 * its own FilterProductsAdapter. Its clear-filter button calls back into the context, which must
 * implement ProductHeaderListener. setNewAdapter swaps products, facets and count and redraws the
 * whole list, header included.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ResultSearchActivity;
import br.com.mibevel.base.interfaces.GridProductListener;
import br.com.mibevel.provider.model.FacetItem;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

import java.util.List;

@SuppressWarnings("ALL")
public class ProductHeaderAdapter extends GridProductAdapter {

    /**
     * View type codes from getItemViewType; onCreateViewHolder rejects any other value.
     */
    private static final int HEADER = 0;
    private static final int OTHER = 1;

    private Context context;
    private ProductHeaderListener listener;

    private String title;
    private List<FacetItem> facets;
    private int quantity;
    private int type;

    /**
     * The context must also implement ProductHeaderListener, or the cast throws
     * ClassCastException.
     */
    public ProductHeaderAdapter(Context context,
                                GridProductListener gridListener,
                                List<Product> products,
                                List<FacetItem> facets,
                                String title,
                                int quantity,
                                int type) {
        // The parent is given the store's configured display type and the vertical widget type for
        // the product rows.
        super(context, gridListener, products,
                StoreConfig.INSTANCE.getConfigurationDisplayType(),
                GridProductAdapter.TYPE_WIDGET_VERTICAL);

        this.context = context;
        this.listener = (ProductHeaderListener) context;
        this.facets = facets;
        this.type = type;
        this.title = title;
        this.quantity = quantity;

        setProducts(products);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_header, parent, false);

                return new Header(v);
            case OTHER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grid_product, parent, false);

                return new GridProductAdapter.Holder(v);
            default:
                // Only HEADER and OTHER are ever returned by getItemViewType, so reaching here
                // means a broken view-type mapping.
                throw new RuntimeException("Could not inflate layout due invalid view type. " +
                        "vt = " + viewType + "; HEADER = " + HEADER + "; OTHER = " + OTHER);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are marked not recyclable, so RecyclerView does not put them back into its pool
        // for reuse and creates new ones instead.
        holder.setIsRecyclable(false);

        if (holder instanceof Holder) {
            // Adapter positions include the header, so position 1 shows product 0, position 2
            // product 1, and so on.
            super.showHolder(position - 1, (Holder) holder);
        } else if (holder instanceof Header) {
            showHeader((Header) holder);
        }
    }

    private void showHeader(Header header) {

        // A type that is neither category nor search leaves the label's text unchanged.
        if(type == ResultSearchActivity.TYPE_SOURCE_CATEGORY) {
            header.typeSearch.setText(R.string.text_you_are);
        } else if(type == ResultSearchActivity.TYPE_SOURCE_SEARCH) {
            header.typeSearch.setText(R.string.text_you_search);
        }

        // The strip is hidden for null or empty facets, but the facets are still handed to the
        // filter adapter.
        if (facets == null || facets.size() == 0)
            header.layoutFilter.setVisibility(View.GONE);
        else
            header.layoutFilter.setVisibility(View.VISIBLE);

        header.filterAdapter.setFacets(facets);

        header.text.setText(title);
        header.text.setTextColor(StoreTheme
                .getInstance(context)
                .getMibevelTheme()
                .getDetailColor()
                .getFormattedColor());

        // getQuantityString chooses the plural form by quantity and also formats the number into
        // it, e.g. 1 versus 12 results.
        header.quantity.setText(context
                .getResources()
                .getQuantityString(R.plurals.quantity_products_result, quantity, quantity));

        header.clearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clearFilter();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The header row is always counted: 10 products give 11 rows, and a null product list
        // still gives the header alone.
        return this.getProducts() != null ?
                1 + this.getProducts().size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return HEADER;
        else return OTHER;
    }

    /**
     * Title and search type are kept; notifyDataSetChanged rebinds the header too, so facets and
     * count are shown again.
     */
    public void setNewAdapter(List<Product> products, List<FacetItem> facets, int quantity) {
        this.facets = facets;
        this.quantity = quantity;
        this.setProducts(products);
        notifyDataSetChanged();
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class Header extends RecyclerView.ViewHolder {

        private TextView typeSearch;
        private TextView text;
        private TextView quantity;
        private Button clearFilter;

        private RelativeLayout layoutFilter;
        private FilterProductsAdapter filterAdapter;

        /**
         * Each header builds its own horizontal filter list and FilterProductsAdapter, which
         * showHeader later fills with the facets.
         */
        public Header(View itemView) {
            super(itemView);

            this.typeSearch = itemView.findViewById(R.id.adapter_product_header_type_search);
            this.text = itemView.findViewById(R.id.adapter_product_header_text);
            this.quantity = itemView.findViewById(R.id.adapter_product_header_quantity);
            this.clearFilter = itemView.findViewById(R.id.adapter_product_header_clear_filter);

            RecyclerView recyclerFilter = itemView.findViewById(R.id.adapter_product_header_recycler_filteres);

            this.layoutFilter = itemView.findViewById(R.id.adapter_product_header_filter);

            recyclerFilter.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            filterAdapter = new FilterProductsAdapter(context);
            recyclerFilter.setAdapter(filterAdapter);
        }
    }

    /**
     * Implemented by the context given to the constructor; clearFilter is called when the header's
     * clear-filter button is tapped.
     */
    public interface ProductHeaderListener {
        void clearFilter();
    }
}
