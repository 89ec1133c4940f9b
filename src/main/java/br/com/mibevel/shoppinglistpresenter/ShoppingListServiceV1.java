/*
 * Calls the newer client shop-list endpoints and converts their JSON replies into StoreShoplist
 * objects. A lazily created shared instance keeps the base URL taken from MibevelServiceConfig on
 * first use. Each method builds a URL and sends a JSON body with Service.getInstance().post, or
 * headers only with get. In its ServiceCallback, each method either forwards the MibevelError or
 * parses the reply with the same Gson before calling the caller's callback.
 */
package br.com.mibevel.shoppinglistpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StoreShoplist;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShoppingListServiceV1 {

    /**
     * Shared instance, built on the first getInstance call and reused afterwards.
     */
    private static ShoppingListServiceV1 instance;
    private String baseUrl;
    private Context context;

    public static ShoppingListServiceV1 getInstance(Context context) {
        if (null == instance) {
            instance = new ShoppingListServiceV1();
            // The base URL is read only here, when the instance is first created.
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();
            return instance;
        }else{
            instance.context = context;
            return instance;
        }
    }

    public void updateMultipleShoplists(String clientId, List<StoreShoplist> shoplists, final ShoppingListCallbackV1.StoreShoplistsReturn callback) {

        // clientId is placed into the path as given. With base URL B and clientId 42, the request
        // goes to B/api/client/42/shoplist.
        String url = baseUrl + "/api/client/" + clientId + "/shoplist";
        final Gson gSon = new Gson();
        // The whole list is sent as one JSON array, and the reply is read back as an array of the
        // same element type.
        final String body = gSon.toJson(shoplists);

        Service.getInstance().post(url, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                // A TypeToken keeps the StoreShoplist element type, which List.class would lose to
                // erasure.
                List<StoreShoplist> result =
                        gSon.fromJson(JSON, new TypeToken<ArrayList<StoreShoplist>>() {
                        }.getType());
                callback.returnSuccess(result);
            }
        });
    }

    public void getClientShoppingList(String clientToken,final ShoppingListCallbackV1.StoreShoplistsReturn callback) {
        String url = baseUrl + "/api_v2/client/shoplist";

        final Gson gSon = new Gson();
        HashMap<String, String> header = Service.getHeader();
        // Here the customer is identified by the ClientToken header rather than by an id in the
        // path. The header is added to the map returned by Service.getHeader().
        header.put("ClientToken", clientToken);

        Service.getInstance().get(url,header, new ServiceCallback() {
            @Override
            public void returnSuccess(@NotNull String JSON) {
                List<StoreShoplist> result =
                        gSon.fromJson(JSON, new TypeToken<ArrayList<StoreShoplist>>() {
                        }.getType());
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void newShopList(String clientToken, StoreShoplist shoplist, final ShoppingListCallbackV1.StoreShoplistReturn callback) {

        // This is the same path as getClientShoppingList: GET reads the lists, POST sends one
        // list, for the customer of the same ClientToken header.
        String url = baseUrl + "/api_v2/client/shoplist";
        final Gson gSon = new Gson();
        final String body = gSon.toJson(shoplist);
        HashMap<String, String> header = Service.getHeader();
        header.put("ClientToken", clientToken);

        // This post overload takes the header map as well as the body, unlike the three-argument
        // form used by updateMultipleShoplists.
        Service.getInstance().post(url, header, body, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String JSON) {
                // A single object is expected in reply, not an array as with the other two calls.
                StoreShoplist result =
                        gSon.fromJson(JSON, StoreShoplist.class);
                callback.returnSuccess(result);
            }
        });
    }
}
