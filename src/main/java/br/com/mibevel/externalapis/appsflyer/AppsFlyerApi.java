/*
 * Forwards app analytics to the AppsFlyer SDK. The constructor starts tracking with the given key.
 * Each overridden send method turns a product, cart, order or login into an AppsFlyer event name
 * plus alternating key/value arguments. inEvent packs those arguments into a map and calls
 * trackEvent with the stored application context. sendOpenApp and sendDeepLinkOpen call the SDK
 * directly instead.
 */
package br.com.mibevel.externalapis.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.utils.base.ClientUtils;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerApi extends ExternalApisInterface {
	/**
	 * Custom keys sent next to the standard af_ keys; product_id repeats the value of
	 * af_content_id.
	 */
	private final static String MIBEVEL_PRODUCT_ID = "product_id";
	private final static String MIBEVEL_SMART_CHECKOUT = "mibevel_smart_checkout";
	private final static String MIBEVEL_EMAIL = "mibevel_email";


	private final Context context;
	private final String key;

	/**
	 * With an empty or null key nothing is started. Otherwise uninstall tracking is enabled with
	 * the second colon-separated part of google_app_id, and tracking starts even when that lookup
	 * fails, because the failure is only logged.
	 */
	AppsFlyerApi(Application application, final Context context, final String key) {
		// The application context is kept so that events sent later are not tied to the lifetime
		// of the Context passed in.
		this.context = context.getApplicationContext();
		this.key = key;

		if (!TextUtils.isEmpty(key)) {
			try {
				// O sender id é a segunda parte do google_app_id ("1:<sender>:android:...")
				AppsFlyerLib.getInstance().enableUninstallTracking(context.getString(context.getResources()
						.getIdentifier("google_app_id", "string", application.getPackageName())).split(":")[1]);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Não foi possível obter o google_app_id");
			}
			AppsFlyerLib.getInstance().startTracking(application, key);
		}
	}

	/**
	 * Reads keys as alternating name/value pairs, so ("a", 1, "b", 2) becomes {a=1, b=2}. The loop
	 * bound drops a trailing unpaired element, so five arguments give two pairs. A pair whose name
	 * is not a String is skipped, and a repeated name keeps the later value.
	 */
	private void inEvent(final String event, Object... keys) {
		final Map<String, Object> values = new HashMap<>();
		for (int i = 0; i < keys.length - (keys.length % 2); i += 2) {
			if (keys[i] instanceof String) {
				values.put((String) keys[i], keys[i + 1]);
			}
		}

		AppsFlyerLib.getInstance().trackEvent(context, event, values);
	}

	@Override
	public void sendScreen(Activity activity, final String name) {
		inEvent("af_content_view",
				"af_content_type", "screen",
				"af_description", name);
	}

	@Override
	public void sendOpenProduct(@NonNull final Product product) {
		inEvent("af_content_view",
				"af_price", product.getSkus() != null && product.getSkus().size() > 0 &&
			    product.getSkus().get(0).getSellers() != null && product.getSkus().get(0).getSellers().size() > 0
						? product.getSkus().get(0).getSellers().get(0).Price
						: 0.0f,
				"af_content_type", "product",
				"af_content_id", product.getRealId(),
				"af_currency", "BRL",
				"af_description", product.getProductName(),
				MIBEVEL_PRODUCT_ID, product.getRealId());
	}

	@Override
	public void sendAddProductToCart(@NonNull final Product product, final @NonNull Sku sku, final int quantity) {
		inEvent("af_add_to_cart",
				"af_price", sku.getSellers().get(0).Price,
				"af_content_type", "product",
				"af_content_id", product.getRealId(),
				"af_currency", "BRL",
				"af_quantity", quantity,
				"af_description", product.getProductName(),
				MIBEVEL_PRODUCT_ID, product.getRealId());
	}

	@Override
	public void sendAddProductToFavorite(@NonNull final Product product, @Nullable final Sku sku) {
		inEvent("af_add_to_wishlist",
				"af_price", sku != null && sku.getSellers() != null && sku.getSellers().size() > 0 ?
						sku.getSellers().get(0).Price :
						product.getSkus() != null && product.getSkus().size() > 0 &&
						product.getSkus().get(0).getSellers() != null && product.getSkus().get(0).getSellers().size() > 0
								? product.getSkus().get(0).getSellers().get(0).Price
								: 0.0f,
				"af_content_type", "product",
				"af_content_id", product.getRealId(),
				"af_currency", "BRL",
				"af_description", product.getProductName(),
				MIBEVEL_PRODUCT_ID, product.getRealId());
	}

	@Override
	public void sendShareProduct(@NonNull final Product product, @NonNull final String type) {
		inEvent("af_share",
				"af_description", type);
	}

	@Override
	public void sendStartCheckout(@NonNull final Cart cart) {
		// The four lists are filled in one pass, so index i in each list describes the same cart
		// item. They are sent as parallel Object arrays.
		final List<String> sku = new ArrayList<>();
		final List<String> name = new ArrayList<>();
		final List<Integer> qtd = new ArrayList<>();
		final List<Float> price = new ArrayList<>();

		for (final CartItem item : cart.getItems()) {
			sku.add(item.getRealId());
			name.add(item.getName());
			qtd.add(item.getQuantity());
			price.add(item.getPrice());
		}

		inEvent("af_initiated_checkout",
				"af_price", price.toArray(),
				"af_content_id", sku.toArray(),
				"af_currency", "BRL",
				"af_quantity", qtd.toArray(),
				"af_description", name.toArray(),
				MIBEVEL_PRODUCT_ID, sku.toArray());
	}

	@Override
	public void sendCheckoutFinished(@NonNull final Order order) {
		final List<String> sku = new ArrayList<>();
		final List<String> name = new ArrayList<>();
		final List<Integer> qtd = new ArrayList<>();
		final List<Float> price = new ArrayList<>();

		for (final CartItem item : order.getCart().getItems()) {
			sku.add(item.getRealId());
			name.add(item.getName());
			qtd.add(item.getQuantity());
			price.add(item.getPrice());
		}

		inEvent("af_purchase",
				"af_order_id", order.getOrderId(),
				"af_price", price.toArray(),
				"af_revenue", order.getTotal(),
				"af_content_id", sku.toArray(),
				"af_currency", "BRL",
				"af_quantity", qtd.toArray(),
				"af_description", name.toArray(),
				MIBEVEL_PRODUCT_ID, sku.toArray(),
				MIBEVEL_SMART_CHECKOUT, !ClientUtils.isLogged());
	}

	@Override
	public void sendOpenApp() {
		// The launch goes straight to the SDK with the stored key, not as a named event.
		AppsFlyerLib.getInstance().trackAppLaunch(context, key);
	}

	@Override
	public void sendDoSearch(String query) {
		inEvent("af_search",
				"af_search_string", query);
	}

	@Override
	public void sendLoginWithEmailSuccess(String email) {
		inEvent("af_login",
				"af_description", "email",
				MIBEVEL_EMAIL, email);
	}

	@Override
	public void sendLoginWithFacebookSuccess(String email) {
		inEvent("af_login",
				"af_description", "facebook",
				MIBEVEL_EMAIL, email);
	}

	@Override
	public void sendLoginWithGoogleSuccess(String email) {
		inEvent("af_login",
				"af_description", "google",
				MIBEVEL_EMAIL, email);
    }

	@Override
	public void sendLoginWithPinSuccess(String email) {
		inEvent("af_login",
				"af_description", "pin",
				MIBEVEL_EMAIL, email);
	}

	@Override
	public void sendConfirmRegisterClientResult(String email, String unused1, String unused2, String unused3) {
		inEvent("af_complete_registration",
				MIBEVEL_EMAIL, email);
	}

	@Override
	public void sendDeepLinkOpen(Activity activity) {
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
	}
}
