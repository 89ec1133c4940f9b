/*
 * Wraps the favorites endpoints: each request method builds a URL from baseUrl, sends a GET, POST
 * or DELETE through the Service singleton, and in its ServiceCallback parses the JSON body with
 * Gson into a model passed to the caller's FavoriteCallback, while a MibevelError is forwarded
 * unchanged. baseUrl is read from MibevelServiceConfig only when getInstance first creates the
 * singleton, so getInstance must be called before any request method, and a URL set in the config
 * after that is never picked up.
 */
package br.com.mibevel.favoritepresenter;

import android.content.Context;

import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FavoriteService {
    /**
     * Lazily created shared instance; every later getInstance call returns it.
     */
    private static FavoriteService instance;
    private String baseUrl;

    /**
     * The context argument plays no part in the result; the first call fixes baseUrl for every
     * later request.
     */
    public static FavoriteService getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteService();
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();

            return instance;
        }

        return instance;
    }

    /**
     * GETs /favorites and delivers the body as a list of Favorite objects.
     */
    public void getFavoritesId(final FavoriteCallback.FavoritesReturn callback) {
        String url = baseUrl + "/favorites";
        final Gson gson = new Gson();

        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                // The anonymous TypeToken subclass keeps the ArrayList<Favorite> type argument at
                // runtime; with a plain List class Gson would build generic maps instead of
                // Favorite objects.
                Type listType = new TypeToken<ArrayList<Favorite>>() {
                }.getType();
                List<Favorite> favorites = gson.fromJson(json, listType);

                callback.returnSuccess(favorites);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void getFavorites(int size, int offset, final FavoriteCallback.SearchReturn callback) {
        // size and offset go straight into the query string, e.g. size 20 and offset 40 give
        // baseUrl + "/favorites/products/?Size=20&Offset=40".
        String url = baseUrl + "/favorites/products/?Size=" + size + "&Offset=" + offset;
        final Gson gson = new Gson();

        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                SearchResult searchReturn = gson.fromJson(json, SearchResult.class);

                callback.returnSuccess(searchReturn);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void addFavorite(Favorite favorite, final FavoriteCallback.FavoriteReturn callback) {
        String url = baseUrl + "/favorites/add";
        final Gson gson = new Gson();
        // The Favorite is serialised with default Gson settings, so its null fields are left out
        // of the POST body.
        String postWrapper = gson.toJson(favorite);

        Service.getInstance().post(url, postWrapper, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                ReturnMessage returnMesage = gson.fromJson(json, ReturnMessage.class);

                callback.returnSuccess(returnMesage);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void removeFavorite(String productId, final FavoriteCallback.FavoriteReturn callback) {
        // productId is appended as given, e.g. "123" yields baseUrl +
        // "/favorites/remove/?RealProductId=123".
        String url = baseUrl + "/favorites/remove/?RealProductId=" + productId;
        final Gson gson = new Gson();

        Service.getInstance().delete(url, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String json) {
                // The DELETE reply is parsed into the same ReturnMessage model that addFavorite
                // uses.
                ReturnMessage returnMesage = gson.fromJson(json, ReturnMessage.class);
                callback.returnSuccess(returnMesage);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }
}
