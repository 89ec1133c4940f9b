/*
 * Sends customer and store shopping-list requests to the backend and turns the JSON replies into
 * model objects. One lazily created instance holds the base URL, read from MibevelServiceConfig
 * the first time getInstance runs. Every request method follows the same path. Gson serializes the
 * GenericParameters into a JSON body, and Service.getInstance().post sends it to baseUrl plus a
 * fixed endpoint path. The anonymous ServiceCallback then either passes the MibevelError straight
 * to the caller or parses the reply with the same Gson and hands the result to the caller's
 * callback. The methods share no state beyond baseUrl, so once the instance exists they can be
 * called in any order.
 */
package br.com.mibevel.shoppinglistpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.model.ShoppingListResult;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShoppingListService {

    /**
     * Shared instance, created on the first getInstance call and returned as is on every later
     * call.
     */
    private static ShoppingListService instance;
    /**
     * Endpoint prefix for every request. Each method appends its path directly, so a base URL
     * ending in '/' would produce a doubled slash such as '//shoppinglist/Getall'.
     */
    private String baseUrl;

    /**
     * Returns the shared instance, building it and setting its base URL only when none exists yet.
     */
    public static ShoppingListService getInstance(Context context) {
        if (null == instance) {
            instance = new ShoppingListService();
            // The URL is copied once, at construction, so later changes to the configured URL do
            // not reach an instance that already exists.
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();

            return instance;
        }
        return instance;
    }

    /**
     * Get customer's shopping lists
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void getClientShoppingLists(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListResultReturn callback) {

        // The reply is parsed as a ShoppingListResult, the same wrapper type that the Delete and
        // store Getall calls use.
        String url = baseUrl + "/shoppinglist/Getall";
        // This Gson serializes the request and is also captured by the callback to parse the
        // reply, so one instance serves both directions.
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        // Nothing is returned from this method. The caller learns the outcome only through
        // returnError or returnSuccess on the callback it passed in.
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                // Errors are forwarded unchanged, with no retry or mapping.
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                // If the reply is not valid JSON for ShoppingListResult, Gson throws here inside
                // the callback, and callback.returnSuccess is not reached.
                ShoppingListResult result = gson.fromJson(JSON, ShoppingListResult.class);
                callback.returnSuccess(result);
            }
        });
    }

    /**
     * Customer shopping list detail
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void getClientShoppingListDetail(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListReturn callback) {

        // Detail calls answer with one ShoppingList rather than the ShoppingListResult wrapper
        // that the Getall calls return.
        final String url = baseUrl + "/shoppinglist/Detail";

        final Gson gson = new Gson();
        String postBody = gson.toJson(parameters);
        Service.getInstance().post(url, postBody, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingList shoppingList = gson.fromJson(JSON, ShoppingList.class);
                callback.returnSuccess(shoppingList);
            }
        });
    }

    /**
     * Add product to shopping list
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void addProductShoppingList(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListsReturn callback) {

        // Adding a product is answered with a list of ShoppingList objects, while UpdateProduct
        // and RemoveProduct are each answered with a single ShoppingList.
        String url = baseUrl + "/shoppinglist/AddProduct";
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                // The reply is a JSON array, so a TypeToken supplies the full generic type. With
                // plain List.class, erasure would drop the ShoppingList element type and Gson
                // would build generic maps instead.
                List<ShoppingList> results =
                        gson.fromJson(JSON, new TypeToken<ArrayList<ShoppingList>>(){}.getType());
                callback.returnSuccess(results);
            }
        });
    }

    /**
     * Update product quantity to shopping list
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void updateProductShoppingList(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListReturn callback) {
        // Same request shape as AddProduct, but the reply is read as one ShoppingList.
        String url = baseUrl + "/shoppinglist/UpdateProduct";
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingList result = gson.fromJson(JSON, ShoppingList.class);
                callback.returnSuccess(result);
            }
        });
    }

    /**
     * Remove product from shopping list
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void removeProductShoppingList(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListReturn callback) {
        // Also replies with a single ShoppingList, parsed the same way as UpdateProduct.
        String url = baseUrl + "/shoppinglist/RemoveProduct";
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingList result = gson.fromJson(JSON, ShoppingList.class);
                callback.returnSuccess(result);
            }
        });
    }

    /**
     * Delete the shopping list
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void deleteShoppingList(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListResultReturn callback) {
        // Deleting is answered with a ShoppingListResult, like the Getall calls, not with the
        // deleted ShoppingList.
        String url = baseUrl + "/shoppinglist/Delete";
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingListResult result = gson.fromJson(JSON, ShoppingListResult.class);
                callback.returnSuccess(result);
            }
        });
    }

    /**
     * Create a new shopping list
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void createShoppingList(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListReturn callback) {
        // The reply is parsed as the single ShoppingList that the endpoint returns.
        String url = baseUrl + "/shoppinglist/Create";
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingList shoppingList = gson.fromJson(JSON, ShoppingList.class);
                callback.returnSuccess(shoppingList);
            }
        });
    }

    /**
     * Get store's shopping lists
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void getStoreShoppingLists(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListResultReturn callback) {

        // Same request and reply types as getClientShoppingLists. Only the '/store' segment in the
        // path differs.
        String url = baseUrl + "/shoppinglist/store/Getall";
        final Gson gson = new Gson();
        String body = gson.toJson(parameters);
        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingListResult result = gson.fromJson(JSON, ShoppingListResult.class);
                callback.returnSuccess(result);
            }
        });
    }

    /**
     * Store shopping list detail
     *
     * @param parameters   The request parameters
     * @param callback     The callback
     */
    public void getStoreShoppingListDetail(final GenericParameters parameters,
            final ShoppingListCallback.ShoppingListReturn callback) {

        // Mirrors getClientShoppingListDetail, with the '/store' segment added to the path.
        final String url = baseUrl + "/shoppinglist/store/Detail";

        final Gson gson = new Gson();
        String postBody = gson.toJson(parameters);
        Service.getInstance().post(url, postBody, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                ShoppingList shoppingList = gson.fromJson(JSON, ShoppingList.class);
                callback.returnSuccess(shoppingList);
            }
        });
    }
}
