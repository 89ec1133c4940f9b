/*
 * Binds GroupedListItem values to rows that show each item's display text. The first row of each
 * run of equal parent display values also shows a header with that value. Taps on the text are
 * forwarded to the Listener. The list must already keep items of one parent together; otherwise a
 * parent's header appears again wherever its run restarts.
 */
package br.com.mibevel.utils.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mibevel.provider.model.GroupedListItem;

import java.util.List;

public class GroupedListAdapter extends RecyclerView.Adapter<GroupedListAdapter.Holder> {

    private List<GroupedListItem> incidentTypeList;
    private Listener listener;

    public GroupedListAdapter(List<GroupedListItem> incidentTypeList, Listener listener) {
        this.incidentTypeList = incidentTypeList;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grouped_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Captured as final for the click handler; the handler is replaced on each bind because
        // holders are recycled across positions.
        final GroupedListItem type = incidentTypeList.get(position);
        holder.text.setText(type.getDisplay());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onItemChoose(type);
            }
        });

        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state.
        if (shouldShowHeader(type, position)) {
            holder.header.setText(type.getParentDisplay());
            holder.header.setVisibility(View.VISIBLE);
        }
        else holder.header.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return incidentTypeList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView text;
        TextView header;
        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.incident_type_item_text);
            header = (TextView) view.findViewById(R.id.incident_type_header_text);
        }
    }

    /**
     * Row 0 always gets a header; other rows get one only when their parent differs from the row
     * above (TextUtils.equals, so nulls count as equal). For example, parents [A, A, B] give
     * headers at rows 0 and 2.
     */
    private boolean shouldShowHeader(GroupedListItem item, int position) {
        int prev = position - 1;
        return (position == 0 || ! TextUtils.equals(item.getParentDisplay(), incidentTypeList.get(prev).getParentDisplay()));
    }

    public interface Listener {
        void onItemChoose(GroupedListItem item);
    }
}
