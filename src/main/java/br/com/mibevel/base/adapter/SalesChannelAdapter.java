package br.com.mibevel.base.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.SalesChannel;
import br.com.mibevel.utils.base.MyLocation;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The sales channels of one tab: icon, name, address and, once measured, the distance from the
 * device. A tap selects the channel.
 */
public class SalesChannelAdapter extends RecyclerView.Adapter<SalesChannelAdapter.Holder> {

    public interface Listener {
        void onSelectSalesChannel(@NonNull SalesChannel channel);
    }

    private final List<SalesChannel> channels;
    private final Listener listener;

    public SalesChannelAdapter(List<SalesChannel> channels, Listener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sales_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final SalesChannel channel = channels.get(position);

        holder.name.setText(channel.getName());
        holder.address.setText(channel.getAddress());
        holder.address.setVisibility(TextUtils.isEmpty(channel.getAddress()) ? View.GONE : View.VISIBLE);

        if (channel.getDistanceToDevice() != null) {
            holder.distance.setText(MyLocation.INSTANCE.getDistanceFormatted(channel.getDistanceToDevice()));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(channel.getIcon())) {
            Glide.with(holder.icon).load(channel.getIcon()).into(holder.icon);
        } else {
            Glide.with(holder.icon).clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectSalesChannel(channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView address;
        final TextView distance;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.sales_channel_icon);
            name = view.findViewById(R.id.sales_channel_name);
            address = view.findViewById(R.id.sales_channel_address);
            distance = view.findViewById(R.id.sales_channel_distance);
        }
    }
}
