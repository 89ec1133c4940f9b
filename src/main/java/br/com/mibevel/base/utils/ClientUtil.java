package br.com.mibevel.base.utils;

import android.content.Context;

import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.utils.base.ClientUtils;

/**
 * Forwards to br.com.mibevel.utils.base.ClientUtils. getClient never returns null: without a
 * logged-in client it gives an empty ClientData.
 */
public class ClientUtil {

    private ClientUtil() {
    }

    public static ClientData getClient(Context context) {
        ClientData client = ClientUtils.get();
        return client != null ? client : new ClientData();
    }

    public static void saveClient(Context context, ClientData client) {
        ClientUtils.save(client);
    }

    public static boolean isClientLogged(Context context) {
        return ClientUtils.isLogged();
    }

    public static void logoutClient(Context context) {
        ClientUtils.logout();
    }
}
