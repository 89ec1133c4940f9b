/*
 * Fetches store configuration over HTTP GET. A lazily created singleton keeps a base URL taken
 * from MibevelServiceConfig. Each getter appends an endpoint path, sends the request through the
 * shared Service, and relays the outcome to a ConfigurationCallback. Errors are passed on
 * unchanged; success bodies are either parsed with Gson into model objects or forwarded as the raw
 * string. Results reach the caller only through the callback, since every getter returns void.
 */
package br.com.mibevel.configurationpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class ConfigurationService {

    private static ConfigurationService instance = null;
    /**
     * Set right after construction in getInstance; the URL builders below prepend it to each
     * endpoint path.
     */
    private String baseUrl;

    /**
     * baseUrl is read from MibevelServiceConfig only when the first instance is created. Every
     * later call returns that same instance and keeps that URL.
     */
    public static ConfigurationService getInstance(Context context) {
        if(instance == null) {
            instance = new ConfigurationService();
            instance.baseUrl = MibevelServiceConfig.getInstance().getUrl();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * The Gson instance is created per call and captured by the anonymous callback, so parsing
     * happens when the response arrives, not when the request is sent.
     */
    public void getMibevelTheme(final ConfigurationCallback.MibevelThemeReturn callback) {
        String url = this.baseUrl + "/storepreference/theme";
        final Gson gson = new Gson();
        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                // The whole response body is mapped to one MibevelTheme. The callback receives the
                // parsed object, not the raw string.
                MibevelTheme mibevelTheme = gson.fromJson(ret, MibevelTheme.class);
                callback.returnSuccess(mibevelTheme);
            }
        });
    }


    /**
     * Same flow as getMibevelTheme, but against the config endpoint; the callback gets a
     * StorePreference built from the whole body.
     */
    public void getStorePreference(final ConfigurationCallback.StorePreferenceReturn callback) {
        String url = this.baseUrl + "/storepreference/config";
        final Gson gson = new Gson();
        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                StorePreference sp = gson.fromJson(ret, StorePreference.class);
                callback.returnSuccess(sp);
            }
        });
    }

    /**
     * Uses a fixed absolute URL instead of baseUrl, so it does not follow the configured server,
     * and hands the body to the callback unparsed.
     */
    public void getNatureOperationConfig(final ConfigurationCallback.NatureOperationReturn callback) {
        String url = "https://integrations.store.example/config";
        Service.getInstance().get(url, new ServiceCallback() {
            @Override
            public void returnError(@NotNull MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(@NotNull String ret) {
                callback.returnSuccess(ret);
            }
        });
    }
}
