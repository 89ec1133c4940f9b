/*
 * Binds a CheckBox to a product's favorite state. init reads the state from FavoriteManager, and
 * set checks the box, tints it and installs a listener. That listener calls FavoriteManager.add or
 * remove. If the call fails, it calls set again with the previous value and shows a toast.
 * colorize serves both paths, so the tint follows the checked state.
 */
package br.com.mibevel.favorite;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreTheme;

/**
 * <b> Helper para gerenciar o FavoriteCheckbox </b>
 */
public abstract class FavoriteCheckboxHelper {

	/**
	 * A null product leaves the box and any listener it already has as they are.
	 */
	public static void init(final Context context, final CheckBox checkBox, final Product product) {
		if (product != null) {
			set(context, checkBox, product, FavoriteManager.has(context, product));
		}
	}

	public static void colorize(Context context, CheckBox check, boolean isSelected) {
		// The circle is used when the UI format is neither SQUARED nor ROUNDED. mutate keeps the
		// color filter from reaching other users of the same drawable resource.
		Drawable bg = context.getResources().getDrawable(R.drawable.circle).mutate();
		if (StoreTheme.getInstance(context).getUIFormat() == UIFormat.SQUARED) {
			bg = context.getResources().getDrawable(R.drawable.flat_button).mutate();
		} else if (StoreTheme.getInstance(context).getUIFormat() == UIFormat.ROUNDED) {
			bg = context.getResources().getDrawable(R.drawable.circle).mutate();
		}
		if (isSelected) {
			bg.setColorFilter(StoreTheme.getInstance(context).getMibevelTheme().getFavoriteButtonColor().getFormattedColor(),
					PorterDuff.Mode.SRC_IN);
		} else {
			bg.setColorFilter(context.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_IN);
		}
		check.setBackground(bg);
	}

	/**
	 * The listener is cleared before setChecked so that setting the state here, including the
	 * rollback from onFailure, does not fire add or remove again. It is attached again afterwards.
	 */
	public static void set(final Context context, final CheckBox checkBox, final Product product, boolean value) {
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(value);
		colorize(context, checkBox, value);

		final CheckBox finalCheckBox = checkBox;
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				colorize(context, finalCheckBox, isChecked);
				if (isChecked) {
					// The analytics event is sent before the server answers. Its SKU is null, so
					// the price falls back to the product's first SKU.
					ExternalApis.INSTANCE.sendAddProductToFavorite(product, null);

					FavoriteManager.add(context, product, new FavoriteManager.Waiter() {
						@Override
						public void onSuccess(Cache.Favorites favorites) {

						}

						@Override
						public void onFailure(MibevelError e) {
							set(context, finalCheckBox, product, false);

							// FavoriteManager passes a null error when the server rejects without
							// a message, so the fallback string with the product name is shown.
							if (e != null && e.getMessage() != null) {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getResources().getString(R.string.label_add_favorite_error, product
										.getName()), Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					FavoriteManager.remove(context, product, new FavoriteManager.Waiter() {
						@Override
						public void onSuccess(Cache.Favorites favorites) {

						}

						@Override
						public void onFailure(MibevelError e) {
							set(context, finalCheckBox, product, true);


							if (e != null && e.getMessage() != null) {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getResources().getString(R.string.label_remove_favorite_error, product
										.getName()), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
	}

}
