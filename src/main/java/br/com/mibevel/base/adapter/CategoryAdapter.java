/*
 * One adapter class serves both the root and the child lists. The type given to the constructor
 * chooses the styling, not the RecyclerView view type, so every row of one adapter looks the same.
 * Rows are inflated from adapter_category, and in subcategory mode each row gets a white
 * background and a bottom margin, which makes the rows separate cards. A tap hands the row's
 * category to CategoryListListener.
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
import br.com.mibevel.provider.model.Category;

import java.util.List;

/**
 * One row per category. Rows of the root list (TYPE_CATEGORY) lie on the white screen; rows of a
 * child list (TYPE_SUBCATEGORY) are white cards on the grey screen. The arrow shows on categories
 * that have children.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public static int TYPE_CATEGORY = 0;
    public static int TYPE_SUBCATEGORY = 1;

    private Context context;
    private CategoryListListener listener;
    private List<Category> categories;
    /**
     * Fixed for the life of the adapter and compared with TYPE_SUBCATEGORY each time a row is
     * created.
     */
    private int type;

    public CategoryAdapter(Context context, CategoryListListener listener, List<Category> categories, int type) {
        this.context = context;
        this.listener = listener;
        this.categories = categories;
        this.type = type;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_category, parent, false);

        if (type == TYPE_SUBCATEGORY) {
            v.setBackgroundColor(context.getResources().getColor(R.color.whiteColor));
            // The cast holds because inflating with the parent gives RecyclerView layout params,
            // which extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.category_subcategory_margin);
        }

        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Category category = categories.get(position);

        holder.name.setText(category.getName());
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without children
        // keep the same layout.
        holder.arrow.setVisibility(category.getSubCategories() != null && category.getSubCategories().size() > 0
                ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, so onBindViewHolder is never called to read from it.
        return categories != null ? categories.size() : 0;
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView arrow;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_category_name);
            arrow = itemView.findViewById(R.id.adapter_category_arrow);
        }
    }

    public interface CategoryListListener {
        void clickItem(Category category);
    }
}
