package br.com.mibevel.base.utils;

import android.content.Context;

import br.com.mibevel.configurationpresenter.ConfigurationCallback;
import br.com.mibevel.configurationpresenter.ConfigurationService;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Downloads the store preference again and applies it: it is saved in the Cache and the store
 * settings are replaced. The callback, when given, receives the outcome.
 */
public class StoreConfigUpdater {

    private StoreConfigUpdater() {
    }

    public static void updateConfig(Context context, final ConfigurationCallback.StorePreferenceReturn callback) {
        ConfigurationService.getInstance(context).getStorePreference(new ConfigurationCallback.StorePreferenceReturn() {
            @Override
            public void returnSuccess(@NotNull StorePreference result) {
                new Cache().saveStorePreference(result);
                StoreConfig.INSTANCE.updateConfig(result);

                if (callback != null) callback.returnSuccess(result);
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                if (callback != null) callback.returnError(error);
            }
        });
    }
}
