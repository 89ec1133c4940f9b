/*
 * Fetches the home screen data: getHome sends a GET to baseUrl + "/storepreference/home" through
 * the Service singleton, parses the JSON body into a Home model with Gson and hands it to the
 * HomeCallback, or forwards the MibevelError unchanged.
 */
package br.com.mibevel.home_presenter;

import android.content.Context;

import br.com.mibevel.homepresenter.HomeCallback;
import br.com.mibevel.provider.model.Home;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton for the home screen request. baseUrl is taken from MibevelServiceConfig on the first
 * getInstance call only, and the context argument is unused.
 */
public class HomeService {
    private static HomeService instance;
    private String baseUrl;

    public static HomeService getInstance(Context context) {
        if (instance == null) {
            instance = new HomeService();
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();

            return instance;
        }

        return instance;
    }

    /**
     * Needs getInstance to have run first, since baseUrl is set only there; a new Gson is made per
     * call and captured by the anonymous callback.
     */
    public void getHome(final HomeCallback.HomeReturn callback) {
        String url = baseUrl + "/storepreference/home";
        final Gson gson = new Gson();

        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String json) {

                Home category = gson.fromJson(json, Home.class);

                callback.returnSuccess(category);
            }
        });
    }
}
