/*
 * Keeps a local cart in shared preferences as one Gson-serialized map from SKU id to SkuWrapper,
 * stored under KEY, and hands the cart id, item count, the server-side Cart object and clearing
 * over to the CartRepository singleton. Each local operation reads the JSON back into the cart
 * field, changes it and writes the whole map again, so the field is only a working copy of the
 * stored value. Removal is soft: an entry stays in the map with quantity zero and its removed flag
 * set. getSkus therefore returns removed entries too, while isEmpty skips them and getSum
 * multiplies them by zero.
 */
package br.com.mibevel.base.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import br.com.mibevel.base.wrapper.SkuWrapper;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@Deprecated()
@kotlin.Deprecated(message = "Use CartManager from Cart module instead")
public class CartManager {
    /**
     * Preference key for the serialized map; every local read and write in this class goes through
     * it.
     */
    public static String KEY = "CartHolder";
    private Context context;
    private SharedPreferences sp;
    /**
     * Replaced by each method that finds stored JSON; when nothing is stored, saveSku adds to
     * whatever this map already holds.
     */
    private HashMap<String, SkuWrapper> cart;

    public CartManager(Context context) {
        this.context = context;
        this.sp = MibevelConfig.getOurInstance().getSharedPreferences(context);
        cart = new HashMap<>();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Adds to an existing entry instead of replacing it: a stored quantity of 2 plus a call with 3
     * gives 5 and clears the removed flag, while a call with 0 sets quantity 0 and marks the entry
     * removed. apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public void saveSku(Product product, Sku sku, int quantity) {
        String json = sp.getString(CartManager.KEY, null);
        if (json != null) {
            Gson gson = new Gson();
            Type wrapperType = new TypeToken<HashMap<String, SkuWrapper>>() {}.getType();
            cart = gson.fromJson(json, wrapperType);
            // A new SKU is stored with the given quantity as is, without the zero check used for
            // existing entries below.
            if (!cart.containsKey(sku.getId())) {
                SkuWrapper wrapper = new SkuWrapper(sku, quantity);
                wrapper.setProduct(product);
                this.cart.put(sku.getId(), wrapper);
                json = gson.toJson(cart);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CartManager.KEY, json);
                editor.apply();
            } else {
                if (quantity == 0) {
                    this.cart.get(sku.getId()).setQuantity(quantity);
                    this.cart.get(sku.getId()).setIsRemoved(true);
                } else {
                    int qtd = this.cart.get(sku.getId()).getQuantity();
                    this.cart.get(sku.getId()).setQuantity(qtd + quantity);
                    this.cart.get(sku.getId()).setIsRemoved(false);
                }
                json = gson.toJson(cart);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CartManager.KEY, json);
                editor.apply();
            }
        } else {
            Gson gson = new Gson();
            SkuWrapper wrapper = new SkuWrapper(sku, quantity);
            wrapper.setProduct(product);
            cart.put(sku.getId(), wrapper);
            json = gson.toJson(cart);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CartManager.KEY, json);
            editor.apply();
        }
    }

    /**
     * Same logic as saveSku, but it only puts the JSON into the caller's editor, and nothing
     * changes in the preferences until the caller commits or applies it. If several calls share
     * one editor before that commit, only the last call's map survives, because each call reads
     * the unchanged preference and overwrites the same key.
     */
    public void saveSku(Product product, Sku sku, int quantity, SharedPreferences.Editor editor) {
        String json = sp.getString(CartManager.KEY, null);
        if (json != null) {
            Gson gson = new Gson();
            Type wrapperType = new TypeToken<HashMap<String, SkuWrapper>>() {}.getType();
            cart = gson.fromJson(json, wrapperType);
            if (!cart.containsKey(sku.getId())) {
                SkuWrapper wrapper = new SkuWrapper(sku, quantity);
                wrapper.setProduct(product);
                this.cart.put(sku.getId(), wrapper);
                json = gson.toJson(cart);
                editor.putString(CartManager.KEY, json);
            } else {
                if (quantity == 0) {
                    this.cart.get(sku.getId()).setQuantity(quantity);
                    this.cart.get(sku.getId()).setIsRemoved(true);
                } else {
                    int qtd = this.cart.get(sku.getId()).getQuantity();
                    this.cart.get(sku.getId()).setQuantity(qtd + quantity);
                    this.cart.get(sku.getId()).setIsRemoved(false);
                }
                json = gson.toJson(cart);
                editor.putString(CartManager.KEY, json);
            }
        } else {
            Gson gson = new Gson();
            SkuWrapper wrapper = new SkuWrapper(sku, quantity);
            wrapper.setProduct(product);
            cart.put(sku.getId(), wrapper);
            json = gson.toJson(cart);
            editor.putString(CartManager.KEY, json);
        }
    }

    /**
     * Sets the quantity outright, unlike saveSku, which adds to it: updating an entry of 5 with 2
     * leaves 2. An unknown id changes nothing, but the map is still rewritten. When nothing is
     * stored, nothing is written.
     */
    public void updateQuantity(Sku sku, int quantity) {
        String json = sp.getString(CartManager.KEY, null);
        if (json != null) {
            Gson gson = new Gson();
            Type wrapperType = new TypeToken<HashMap<String, SkuWrapper>>() {}.getType();
            cart = gson.fromJson(json, wrapperType);
            for (String key : cart.keySet()) {
                if (key.equals(sku.getId())) {
                    SkuWrapper wrapper = cart.get(key);
                    if (quantity == 0) {
                        this.cart.get(sku.getId()).setQuantity(quantity);
                        this.cart.get(sku.getId()).setIsRemoved(true);
                    } else {
                        this.cart.get(sku.getId()).setQuantity(quantity);
                        this.cart.get(sku.getId()).setIsRemoved(false);
                    }
                }
            }
            json = gson.toJson(cart);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CartManager.KEY, json);
            editor.apply();
        }

    }

    /**
     * Soft removal: the entry keeps its data but gets quantity 0 and the removed flag. Nothing is
     * written if the id is absent or no cart is stored.
     */
    public void removeSku(Sku sku) {
        String json = sp.getString(CartManager.KEY, null);
        if (json != null) {
            Gson gson = new Gson();
            Type wrapperType = new TypeToken<HashMap<String, SkuWrapper>>() {}.getType();
            cart = gson.fromJson(json, wrapperType);
            if (cart.containsKey(sku.getId())) {
                this.cart.get(sku.getId()).setQuantity(0);
                this.cart.get(sku.getId()).setIsRemoved(true);
                json = gson.toJson(cart);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CartManager.KEY, json);
                editor.apply();
            }
        }
    }

    /**
     * Region strings must have the language in their first two characters and the country in
     * characters 3 and 4, so "pt-BR" gives "pt" and "BR". A non-empty value shorter than five
     * characters throws StringIndexOutOfBoundsException.
     */
    public String getSum() {
        String defaultLanguage = "pt";
        String defaultCountry = "BR";
        if (!TextUtils.isEmpty(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region))) {
            defaultLanguage = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region).substring(0, 2);
            defaultCountry = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region).substring(3, 5);
        }
        String json = sp.getString(CartManager.KEY, null);
        SkuWrapper wrapper;
        if (json != null) {
            Gson gson = new Gson();
            Type wrapperType = new TypeToken<HashMap<String, SkuWrapper>>() {}.getType();
            cart = gson.fromJson(json, wrapperType);
            // Uses the first seller's price times the quantity, summed in float. Prices 10.5 × 2
            // plus 4 × 1 give 25.0, and removed entries add nothing because their quantity is 0.
            float sum = 0;
            for (String key : cart.keySet()) {
                wrapper = cart.get(key);
                sum += wrapper.getSku().getSellers().get(0).Price * wrapper.getQuantity();
            }
            // A total of zero or less is formatted as 0 in the same locale.
            if (sum > 0) {
                String currency = NumberFormat.getCurrencyInstance(new Locale(defaultLanguage, defaultCountry)).format(sum);
                // Inserts a space after every "$" in the formatted text, separating a symbol such
                // as R$ from the digits.
                if (TextUtils.equals(defaultCountry, "BR") || TextUtils.equals(defaultCountry, "br")) {
                    return currency.replace("$", "$ ");
                }
                return currency;
            }
            return NumberFormat.getCurrencyInstance(new Locale(defaultLanguage, defaultCountry)).format(0);
        } else {
            return NumberFormat.getCurrencyInstance(new Locale(defaultLanguage, defaultCountry)).format(0);
        }

    }

    /**
     * Removed entries are included. Order follows HashMap iteration, not the order in which items
     * were added.
     */
    public List<SkuWrapper> getSkus() {
        String json = sp.getString(CartManager.KEY, null);
        if (json == null) return new ArrayList<>();
        Gson gson = new Gson();
        Type wrapperType = new TypeToken<HashMap<String, SkuWrapper>>() {}.getType();
        cart = gson.fromJson(json, wrapperType);
        List<SkuWrapper> skuWrappers = new ArrayList<>();
        for (String key : cart.keySet()) {
            SkuWrapper wrapper = cart.get(key);
            skuWrappers.add(wrapper);
        }
        return skuWrappers;
    }

    /**
     * Passes on the repository's value unchanged, null included.
     */
    public String getCartId() {
        String cartID = getCartManager().getCartId();
        if (cartID != null) {
            return cartID;
        } else {
            return null;
        }
    }

    /**
     * True when there are no entries or all of them are removed. Each loop pass calls getSkus
     * twice, so the JSON is parsed again every time.
     */
    public boolean isEmpty() {
        for (int i = 0; i < getSkus().size(); i++) {
            SkuWrapper sww = getSkus().get(i);
            if (!sww.isRemoved()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Comes from the repository, not from the map stored under KEY.
     */
    public int getCount() {
        return getCartManager().getQuantity();
    }

    public void clearCartQuantity() {
        getCartManager().clearCart();
    }

    /**
     * A null cart is ignored, so the repository's current cart stays as it is.
     */
    public void saveCart(Cart cart) {
        if (cart == null) {
            return;
        }
        getCartManager().saveCart(cart);
    }

    public Cart getCart() {
        return getCartManager().getCart();
    }

    public void clearCart() {
        getCartManager().clearCart();
    }

    /**
     * Returns the Kotlin object singleton of the same-named class in the cart module, typed as
     * CartRepository.
     */
    private CartRepository getCartManager() {
        return br.com.mibevel.cart.manager.CartManager.INSTANCE;
    }
}
