package br.com.mibevel.base.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import br.com.mibevel.utils.base.DeviceUtil;

import java.util.UUID;

/**
 * Push registration. This build has no push SDK, so the registration is local: the device gets a
 * player id once, kept with the device record, and DeviceUtil sends it with the device to the
 * store. Like the SDK, it hands the id back after init returns, on the main thread.
 */
public class OneSignal {

    private OneSignal() {
    }

    public static void init(final Context context) {
        String playerId = DeviceUtil.getDeviceInfo(context, DeviceUtil.InfoType.OneSignalPlayerId);

        if (TextUtils.isEmpty(playerId)) {
            playerId = UUID.randomUUID().toString();
        }

        final String id = playerId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPlayerId(context, id);
            }
        });
    }

    /**
     * The player id the registration gave: stored, and sent with the device when it changed.
     */
    private static void onPlayerId(Context context, String playerId) {
        DeviceUtil.setDevice(context, DeviceUtil.InfoType.OneSignalPlayerId, playerId);
    }
}
