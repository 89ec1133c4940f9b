/*
 * Shows ProductRating rows in one of two modes, chosen by type at construction. getRatingCount and
 * getFooterCount decide the layout: preview mode caps rows at PREVIEW_SIZE and adds one footer
 * when any rating exists, and list mode shows every rating with no footer. After each change of
 * data, notifySizes reports both counts to the listener, which the host can use to size the
 * RecyclerView. The footer hands the full rating list, not only the rows shown, to
 * seeAllProductRatings.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ProductRating;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The ratings of a product. As a preview (TYPE_PREVIEW, on the product screen) it shows the first
 * PREVIEW_SIZE ratings and a "see all" row that hands every rating to the listener; as a list
 * (TYPE_LIST) it shows them all, and pages are appended with addAll. PAGE is the last page asked.
 */
public class ProductRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PREVIEW = 0;
    public static final int TYPE_LIST = 1;
    public static final int PREVIEW_SIZE = 3;

    private static final int VIEW_RATING = 0;
    private static final int VIEW_FOOTER = 1;

    /**
     * Static, so one value is shared by every instance; nothing in this adapter reads it.
     */
    public static int PAGE = 0;

    public static void setPage(int page) {
        PAGE = page;
    }

    public interface ProductRatingAdapterListener {
        /** The number of rating rows shown. */
        void updateRecyclerViewSize(int size);

        /** The number of footer rows shown. */
        void updateRecyclerViewSizeFooter(int size);

        void seeAllProductRatings(List<ProductRating> productRating);
    }

    private final Context context;
    private final ProductRatingAdapterListener listener;
    private final List<ProductRating> ratings = new ArrayList<>();
    private final int type;

    public ProductRatingAdapter(Context context, ProductRatingAdapterListener listener, List<ProductRating> ratings, int type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        if (ratings != null) {
            this.ratings.addAll(ratings);
        }
        // Counts are reported during construction, so the listener must already be usable before
        // the adapter is built.
        notifySizes();
    }

    public void addAll(List<ProductRating> ratings) {
        // Appends as given; in preview mode still only the first three show, but the list the
        // footer hands over grows.
        this.ratings.addAll(ratings);
        notifyDataSetChanged();
        notifySizes();
    }

    private int getRatingCount() {
        // In preview mode with 5 ratings this gives min(3,5)=3 rows, and with 2 ratings it gives
        // 2.
        return type == TYPE_PREVIEW ? Math.min(PREVIEW_SIZE, ratings.size()) : ratings.size();
    }

    private int getFooterCount() {
        // One footer only in preview mode with at least one rating: 5 ratings give 3+1=4 items,
        // and none give 0.
        return type == TYPE_PREVIEW && !ratings.isEmpty() ? 1 : 0;
    }

    private void notifySizes() {
        listener.updateRecyclerViewSize(getRatingCount());
        listener.updateRecyclerViewSizeFooter(getFooterCount());
    }

    @Override
    public int getItemCount() {
        return getRatingCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from the rating count onward are footer; in preview mode with 5 ratings,
        // position 3 is the footer.
        return position < getRatingCount() ? VIEW_RATING : VIEW_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_FOOTER) {
            return new Footer(LayoutInflater.from(context).inflate(R.layout.adapter_product_rating_footer, parent, false));
        }
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_product_rating, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Footer) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter's own list, not a copy.
                    listener.seeAllProductRatings(ratings);
                }
            });
            return;
        }

        final Holder row = (Holder) holder;
        final ProductRating rating = ratings.get(position);
        row.bar.setRating(rating.getRating());
        setText(row.title, rating.getTitle());
        setText(row.comment, rating.getComment());
        // The author line is the name alone when there is no date, and otherwise the name and date
        // formatted together.
        setText(row.author, TextUtils.isEmpty(rating.getDate()) ? rating.getName() : context.getString(R.string.format_product_rating_author, rating.getName(), rating.getDate()));
    }

    /**
     * A null or empty text hides the view, so no blank line takes up space.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleRatingBar bar;
        final TextView title, comment, author;

        Holder(View view) {
            super(view);
            bar = view.findViewById(R.id.adapter_product_rating_bar);
            title = view.findViewById(R.id.adapter_product_rating_title);
            comment = view.findViewById(R.id.adapter_product_rating_comment);
            author = view.findViewById(R.id.adapter_product_rating_author);
        }
    }

    static class Footer extends RecyclerView.ViewHolder {
        Footer(View view) {
            super(view);
        }
    }
}
