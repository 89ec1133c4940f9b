package br.com.mibevel.service.singleton;

import android.content.SharedPreferences;

import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.Home;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.MibevelApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Local copies of the server data, kept as Gson JSON in the MibevelConfig preferences file. It
 * holds no state of its own, so any number of instances may be created. Every getter returns null
 * when nothing is stored or the stored JSON no longer parses.
 */
public class Cache {

    /**
     * Renaming any of these keys orphans values already saved on the device.
     */
    private static final String KEY_STORE_PREFERENCE = "CacheStorePreference";
    private static final String KEY_THEME = "CacheTheme";
    /**
     * One entry per home id; the default home (null id) uses the bare key.
     */
    private static final String KEY_HOME = "CacheHome";
    private static final String KEY_CATEGORY = "CacheCategory";
    private static final String KEY_STORES = "CacheStores";
    private static final String KEY_FAVORITES = "CacheFavorites";
    private static final String KEY_TIME_GLOBAL_GEOFENCE = "CacheTimeGlobalGeoFence";
    /**
     * Followed by the store id.
     */
    private static final String KEY_TIME_GEOFENCE = "CacheTimeGeoFence_";
    /**
     * Followed by the CacheType name: when that item last came from the server.
     */
    private static final String KEY_UPDATED_AT = "CacheUpdatedAt_";

    /**
     * How long a server copy stays fresh for needUpdate.
     */
    private static final long MAX_AGE_MILLIS = 60 * 60 * 1000;

    private final Gson gson = new Gson();

    public enum CacheType {
        FAVORITES
    }

    /**
     * The favorite products, kept sorted by FavoriteManager so that they can be searched.
     */
    public static class Favorites {

        private List<Favorite> favorites;

        /**
         * The list is copied, so the result can be changed without touching the argument. A null
         * list stays null.
         */
        public Favorites(List<? extends Favorite> favorites) {
            this.favorites = favorites == null ? null : new ArrayList<Favorite>(favorites);
        }

        public List<Favorite> getFavorites() {
            return favorites;
        }

        public void setFavorites(List<Favorite> favorites) {
            this.favorites = favorites;
        }
    }

    public StorePreference getStorePreference() {
        return read(KEY_STORE_PREFERENCE, StorePreference.class);
    }

    public void saveStorePreference(StorePreference storePreference) {
        write(KEY_STORE_PREFERENCE, storePreference);
    }

    public MibevelTheme getTheme() {
        return read(KEY_THEME, MibevelTheme.class);
    }

    public void saveTheme(MibevelTheme theme) {
        write(KEY_THEME, theme);
    }

    public Home getHome(String id) {
        return read(homeKey(id), Home.class);
    }

    public void saveHome(Home home, String id) {
        write(homeKey(id), home);
    }

    public CategoryTree getCategory() {
        return read(KEY_CATEGORY, CategoryTree.class);
    }

    public void saveCategory(CategoryTree categoryTree) {
        write(KEY_CATEGORY, categoryTree);
    }

    public List<StoreLocation> getStores() {
        Type listType = new TypeToken<ArrayList<StoreLocation>>() {
        }.getType();
        return read(KEY_STORES, listType);
    }

    public void saveStores(List<StoreLocation> stores) {
        write(KEY_STORES, stores);
    }

    /**
     * The time, in milliseconds, from which a geofence notification may be shown again; 0 when
     * none was saved.
     */
    public long getCacheTimeGlobalGeoFence() {
        return getPreferences().getLong(KEY_TIME_GLOBAL_GEOFENCE, 0);
    }

    /**
     * The cooldown is in seconds and counts from now.
     */
    public void saveCacheTimeGlobalGeoFence(long cooldown) {
        getPreferences().edit().putLong(KEY_TIME_GLOBAL_GEOFENCE, System.currentTimeMillis() + cooldown * 1000).apply();
    }

    /**
     * Same as the global one, per store.
     */
    public long getCacheTimeGeoFence(String storeId) {
        return getPreferences().getLong(KEY_TIME_GEOFENCE + storeId, 0);
    }

    public void saveCacheTimeGeofence(String storeId, long cooldown) {
        getPreferences().edit().putLong(KEY_TIME_GEOFENCE + storeId, System.currentTimeMillis() + cooldown * 1000).apply();
    }

    /**
     * True when no server copy of the item was saved yet, or the last one is older than
     * MAX_AGE_MILLIS.
     */
    public boolean needUpdate(CacheType type) {
        long updatedAt = getPreferences().getLong(KEY_UPDATED_AT + type.name(), 0);
        return updatedAt == 0 || System.currentTimeMillis() - updatedAt > MAX_AGE_MILLIS;
    }

    public Favorites getFavorites() {
        return read(KEY_FAVORITES, Favorites.class);
    }

    /**
     * A local change (local true) is saved without counting as a server copy, so it does not
     * make needUpdate false.
     */
    public void saveFavorites(Favorites favorites, boolean local) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_FAVORITES, gson.toJson(favorites));
        if (!local) {
            editor.putLong(KEY_UPDATED_AT + CacheType.FAVORITES.name(), System.currentTimeMillis());
        }
        editor.apply();
    }

    private static String homeKey(String id) {
        return id == null ? KEY_HOME : KEY_HOME + "_" + id;
    }

    private SharedPreferences getPreferences() {
        return MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance());
    }

    private void write(String key, Object value) {
        getPreferences().edit().putString(key, gson.toJson(value)).apply();
    }

    private <T> T read(String key, Type type) {
        String json = getPreferences().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
