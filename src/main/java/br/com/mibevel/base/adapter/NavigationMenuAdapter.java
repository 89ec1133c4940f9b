/*
 * Shows the navigation menu in a RecyclerView: each entry has a title, a tinted remote icon and an
 * optional badge counter, and clicks are passed to a Listener. The constructor picks the colour
 * for the open entry from resource flags and the store theme. It also subscribes to each entry's
 * badge observable, so every emission refreshes that entry's row, and dispose() ends these
 * subscriptions. On bind, the NavigationMenuInterface is asked whether the entry's redirect is the
 * one currently open, which decides bold text and the selected colour. notifyBadgeChanged
 * refreshes badge rows by redirect type on request.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.base.NavigationMenuActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.interfaces.NavigationMenuInterface;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.interfaces.RedirectInterface;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.StoreTheme;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.Holder> {

    private final NavigationMenuInterface navigationMenuInterface;
    private final Listener listener;
    /**
     * Holds one subscription per menu item whose redirect module offers a badge observable; they
     * stay active until dispose() is called.
     */
    private final ArrayList<Disposable> disposables = new ArrayList<>();

    /**
     * Only swaps the list reference without notifying, so the caller must trigger a refresh; badge
     * subscriptions made in the constructor are not redone for the new list.
     */
    public void setNavigationMenuList(List<CustomMenuItem> navigationMenuList) {
        this.navigationMenuList = navigationMenuList;
    }

    private List<CustomMenuItem> navigationMenuList;
    private boolean useBlackColorInNavigation = false;
    int titleTextColor = 0;

    /**
     * Fixed once in the constructor: the theme's secondary button colour when that flag is on,
     * else white with black navigation, else the theme's primary button colour.
     */
    private final int selectedColor;

    public NavigationMenuAdapter(@NonNull NavigationMenuActivity navigationMenuInterface,
                                 @NonNull Listener listener,
                                 @NonNull List<CustomMenuItem> navigationMenuList) {
        super();
        this.listener = listener;
        this.navigationMenuInterface = navigationMenuInterface;
        this.navigationMenuList = navigationMenuList;
        useBlackColorInNavigation = navigationMenuInterface.getResources().getBoolean(R.bool.MIBEVEL_USE_BLACK_COLOR_IN_NAVIGATION_MENU);

        titleTextColor = navigationMenuInterface.getResources().getColor(R.color.text_default);

        // The secondary-colour flag is checked first, so it wins over the black-navigation flag.
        if (navigationMenuInterface.getResources().getBoolean(R.bool.MIBEVEL_USE_SECONDARY_COLOR_AS_MENU_ITEM_SELECTED)) {
            this.selectedColor =
                    StoreTheme.getInstance(navigationMenuInterface)
                            .getMibevelTheme().getButtonSecondaryColor().getFormattedColor();
        } else {
            if (useBlackColorInNavigation) {
                this.selectedColor = ContextCompat.getColor(navigationMenuInterface, R.color.whiteColor);
            } else {
                this.selectedColor =
                        StoreTheme.getInstance(navigationMenuInterface)
                                .getMibevelTheme().getButtonPrimaryColor().getFormattedColor();
            }
        }

        // Items whose redirect resolves to no module interface, or whose interface has no badge
        // observable, get no subscription.
        for (CustomMenuItem item : navigationMenuList) {
            RedirectInterface redirectInterface = RedirectEvaluator.INSTANCE.getModuleInterface(item.getRedirect());
            if (redirectInterface == null) continue;

            Observable observable = redirectInterface.getBadgeObservable();
            if (observable == null) continue;

            // The emitted value is ignored; the lambda captures the constructor's list, and
            // indexOf finds the first equal item there, whose row is then redrawn.
            disposables.add(observable.subscribe(new Consumer() {
                @Override
                public void accept(Object object) {
                    notifyItemChanged(navigationMenuList.indexOf(item));
                }
            }));
        }
    }

    /**
     * Refreshes only rows whose redirect type is one of the badge-showing types below; null items
     * and null redirects are skipped, and a null list makes this a no-op.
     */
    public void notifyBadgeChanged() {
        if (navigationMenuList == null) return;

        for (int i = 0; i < navigationMenuList.size(); i++) {
            if (navigationMenuList.get(i) != null && navigationMenuList.get(i).getRedirect() != null) {
                // Redirect types whose items show a badge
                switch (navigationMenuList.get(i).getRedirect().getType()) {
                    case 5:
                    case 18:
                    case 28:
                        notifyItemChanged(i);
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_navigation_menu, parent, false);

        return new Holder(v);
    }

    /**
     * The title is set first, so an item without a redirect still shows its name; the early return
     * then leaves colour, icon, click listener and counter as an earlier bind of this holder set
     * them.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        final CustomMenuItem item = navigationMenuList.get(position);
        final Context context = holder.itemView.getContext();

        holder.title.setText(item.getName());

        if (item.getRedirect() == null) return;

        // titleTextColor is a field overwritten on every bind. picassoCachedIcon copies it when
        // the load starts, for the unselected icon tint.
        holder.title.setTypeface(Typeface.create(holder.title.getTypeface(), Typeface.NORMAL));
        // The typeface is reset to NORMAL just above so that a reused holder does not keep the
        // bold of a previously open item.
        if (navigationMenuInterface.isOpenByThatRedirect(item.getRedirect())) {
            titleTextColor = selectedColor;
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        } else if (useBlackColorInNavigation) {
            titleTextColor = ContextCompat.getColor(context, R.color.whiteColor);
        } else {
            titleTextColor = context.getResources().getColor(R.color.text_default);
        }
        holder.title.setTextColor(titleTextColor);

        // A null or empty icon URL clears the image, so a reused holder does not keep an earlier
        // icon.
        if (item.getIcon() != null && !item.getIcon().isEmpty()) {
            picassoCachedIcon(holder.icon, item.getIcon(),
                    navigationMenuInterface.isOpenByThatRedirect(item.getRedirect()));
        } else {
            holder.icon.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the entry that is already open is ignored, except for redirect type 9,
                // which is always passed to the listener.
                if (item.getRedirect().getType() != 9 &&
                        navigationMenuInterface.isOpenByThatRedirect(item.getRedirect()))
                    return;

                listener.onRedirectClick(item.getRedirect());
            }
        });

        // Without a module interface the count is 0, which hides the counter; e.g. a count of 3
        // shows "3" on a theme-tinted background.
        RedirectInterface redirectInterface = RedirectEvaluator.INSTANCE.getModuleInterface(item.getRedirect());
        int badgeCount = redirectInterface != null ? redirectInterface.getBadgeCount() : 0;
        if (badgeCount == 0) {
            holder.counter.setVisibility(View.GONE);
        } else {
            String text = Integer.valueOf(badgeCount).toString();

            holder.counter.setText(text);
            holder.counter.setVisibility(View.VISIBLE);
            Drawable unwrappedDrawable = context.getResources().getDrawable(R.drawable.radius_button_no_effect);

            // mutate() gives this drawable its own state, so the colour filter does not spread to
            // other users of the same drawable resource.
            Drawable wrappedDrawable = unwrappedDrawable.mutate();
            wrappedDrawable.setColorFilter(
                    StoreTheme.getInstance(context).getMibevelTheme().getNavigationBarCartBadgeColor().getFormattedColor(),
                    PorterDuff.Mode.SRC_IN);

            holder.counter.setBackground(wrappedDrawable);
        }
    }

    /**
     * Loads the icon with Glide, caching all disk data, into a SimpleTarget that tints it SRC_IN
     * when ready. unselectedColor is copied now because titleTextColor can be overwritten by other
     * binds before the load finishes.
     */
    private void picassoCachedIcon(final ImageView imageView, String url, final boolean isSelected) {
        Context context = imageView.getContext();
        final int unselectedColor = titleTextColor;

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .asDrawable()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (isSelected)
                            resource.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                        else
                            resource.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);

                        imageView.setImageDrawable(resource);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return this.navigationMenuList.size();
    }

    /**
     * Disposes each subscription still active; the list is not cleared, so calling this again only
     * skips the already disposed ones.
     */
    public void dispose() {
        for (Disposable d : disposables) {
            if (!d.isDisposed())
                d.dispose();
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView counter;

        public Holder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.nav_item_icon);
            this.title = itemView.findViewById(R.id.nav_item_title);
            this.counter = itemView.findViewById(R.id.nav_item_counter);
        }
    }

    public interface Listener {
        /**
         * It's called when item from navigation was selected.
         */
        void onRedirectClick(@NonNull Redirect redirect);
    }

    private int getCartItemCount(Context context) {
        return RedirectController.getBadgeCount(context,
                ModuleName.CART);
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
