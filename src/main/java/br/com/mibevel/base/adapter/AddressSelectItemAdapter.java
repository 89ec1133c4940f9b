/*
 * Each page is built in code as a RelativeLayout holding the formatted address text and, unless
 * editing is disabled, an edit label at the bottom end. instantiateItem adds the page to the pager
 * container first and then calls setInitialBorder, so the listener can find the page by its tag.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged, including the one from
 * setDisableEditAddress, makes the pager destroy and rebuild all pages with the current edit flag.
 */
package br.com.mibevel.base.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ClientAddress;

import java.util.List;

/**
 * The address pages of the checkout address step. Each page is tagged "view" plus its position and
 * holds a container_address_item box, which the step outlines for the selected address. A tap on
 * a page asks to edit that address unless editing is disabled.
 */
public class AddressSelectItemAdapter extends PagerAdapter {

    public interface AddressSelectItemAdapterListener {
        void setInitialBorder();

        void addressClickItem(ClientAddress address);
    }

    /**
     * Used both to create the page views and to read the display metrics for the padding.
     */
    private final Activity activity;
    private final List<ClientAddress> addresses;
    private final AddressSelectItemAdapterListener listener;
    /**
     * Starts false, so the edit labels show until the step turns editing off.
     */
    private boolean disableEditAddress = false;

    public AddressSelectItemAdapter(Activity activity, List<ClientAddress> addresses, AddressSelectItemAdapterListener listener) {
        this.activity = activity;
        this.addresses = addresses;
        this.listener = listener;
    }

    public void setDisableEditAddress(boolean disableEditAddress) {
        this.disableEditAddress = disableEditAddress;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ClientAddress address = addresses.get(position);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());

        RelativeLayout item = new RelativeLayout(activity);
        // Every page gets the same id, so a lookup by id from the pager could match any page; the
        // position tag is what tells the pages apart.
        item.setId(R.id.container_address_item);
        // For example "view0" and "view1" for the first two addresses.
        item.setTag("view" + position);
        item.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(activity);
        text.setId(R.id.address_select_item_text);
        text.setText(format(address));
        item.addView(text);

        if (!disableEditAddress) {
            TextView edit = new TextView(activity);
            edit.setText(R.string.action_edit);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            item.addView(edit, params);
        }

        // The tap reaches the listener whatever disableEditAddress is set to; the flag only hides
        // the edit label.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addressClickItem(address);
            }
        });

        container.addView(item);
        // Called after the page is in the container, so its tag can already be found when the
        // border is set.
        listener.setInitialBorder();
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view itself, as returned by instantiateItem, which is why
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * "Street, number - complement", then "neighborhood, city - state", then the postal code.
     */
    private static String format(ClientAddress address) {
        StringBuilder text = new StringBuilder();
        text.append(address.getStreet()).append(", ").append(address.getNumber());
        // The complement, and below it the city with its comma, are appended only when not empty;
        // the other fields are always appended.
        if (!TextUtils.isEmpty(address.getComplement())) text.append(" - ").append(address.getComplement());
        text.append('\n').append(address.getNeighborhood());
        if (!TextUtils.isEmpty(address.getCity())) text.append(", ").append(address.getCity());
        text.append(" - ").append(address.getState());
        text.append('\n').append(address.getPostalCode());
        return text.toString();
    }
}
