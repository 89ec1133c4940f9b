/*
 * Fetches the store's category tree with an HTTP GET against a base URL captured once by a lazily
 * created shared instance, parses the JSON reply into a CategoryTree with Gson, and hands either
 * the tree or the service error to the caller's callback.
 */
package br.com.mibevel.categorypresenter;

import android.content.Context;

import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class CategoryService {

    private String baseUrl;
    private static CategoryService instance;

    public static CategoryService getInstance(Context context){
        if( instance == null ){
            instance = new CategoryService();
            // The base URL is read only when the instance is first built, so later config changes
            // are not seen; the context argument is never used.
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();
            return instance;
        }

        return instance;
    }

    public void getCategories(final CategoryCallback.CategoryTreeReturn callback ){
        String url = baseUrl + "/storepreference/categorytree";
        final Gson gson = new Gson();
        Service
            .getInstance()
            .get(url, new ServiceCallback() {
                @Override
                public void returnSuccess(@NotNull String response) {
                    CategoryTree obj = gson.fromJson(response, CategoryTree.class );
                    callback.returnSuccess(obj);
                }

                @Override
                public void returnError(@NotNull MibevelError error) {
                    callback.returnError(error);
                }
            } );
    }
}
