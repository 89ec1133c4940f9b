/*
 * Binds a list of Magazine objects to RecyclerView rows, each showing the issue text and an image
 * loaded with Picasso, and passes taps to an ItemClickListener. The adapter keeps the list
 * reference it is given rather than a copy, so any change to that list must be followed by the
 * usual RecyclerView notify calls. The row layout is chosen by the caller.
 */
package br.com.mibevel.store.polishop.magazine.classes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.service.MibevelApplication;
import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.model.Magazine;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MagazineAdapter  extends RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder> {

    public static class MagazineViewHolder extends RecyclerView.ViewHolder{

        final TextView tvCover;
        final ImageView ivCover;

        public MagazineViewHolder(View v){
            super(v);
            this.tvCover = ((TextView) v.findViewById(R.id.tv_cover));
            this.ivCover = ((ImageView) v.findViewById(R.id.iv_cover));
        }
    }

    public interface ItemClickListener {
        void onClick(Magazine magazine);
    }

    private final ArrayList<Magazine> list;
    private final MagazineAdapter.ItemClickListener itemClickListener;
    /**
     * Lets the same adapter inflate different row layouts, as long as each contains tv_cover and
     * iv_cover.
     */
    private final int itemLayoutRes;

    public MagazineAdapter(ArrayList<Magazine> list, int itemLayoutRes, MagazineAdapter.ItemClickListener itemClickListener){
        this.list = list;
        this.itemClickListener = itemClickListener;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public MagazineAdapter.MagazineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutRes, viewGroup, false);
        return new MagazineAdapter.MagazineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MagazineAdapter.MagazineViewHolder itemHolder, int i) {

        final Magazine magazine = list.get(i);
        itemHolder.tvCover.setText(magazine.issue);

        // page_url is used when it is set, and cover_page when it is null. The nophoto drawable
        // shows while loading and if the load fails.
        String imageUrl = magazine.page_url == null ? magazine.cover_page : magazine.page_url;
        Picasso.with(MibevelApplication.getInstance())
                .load(imageUrl)
                .placeholder(R.drawable.nophoto)
                .error(R.drawable.nophoto)
                .fit()
                .centerInside()
                .into(itemHolder.ivCover);

        // Each bind sets a new listener, replacing the one from the row's previous item.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than using the bound i, because rows
                // can move after binding. NO_POSITION means the row was removed or is waiting for
                // layout, so the tap is ignored.
                int position = itemHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Magazine magazine = list.get(position);
                itemClickListener.onClick(magazine);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
