/*
 * Runs on an IntentService worker thread for each geofence intent. Transitions without errors that
 * are not exits take the first triggering geofence's request id and look it up in the store list
 * kept as JSON in shared preferences under TAG_STORES. The matching store's push message is posted
 * as a notification, and tapping it opens the app's launch activity with the store id as an extra.
 * Cooldown timestamps are read and written through Cache, and a nonzero GLOBAL_COOLDOWN_KEY
 * preference takes precedence over each store's own cooldown.
 */
package br.com.mibevel.base;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles geofence transitions and shows the push message of the matching stored store location,
 * respecting the global or per-store notification cooldown.
 */
public class GeofenceService extends IntentService {
    /**
     * Passed to the IntentService constructor as the worker thread's name.
     */
    private static String TAG ="Geofence Service";
    /**
     * Shared preferences key whose value is read as a JSON list of StoreLocation.
     */
    public static String TAG_STORES = "STORES_LIST";

    public GeofenceService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Only exits are dropped; enter and dwell transitions go on to notify.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        // Only the first triggering geofence is used. Its request id is parsed as a decimal int,
        // and Integer.parseInt throws NumberFormatException if it is not one.
        String idGeofence = triggeringGeofences.get(0).getRequestId();
        MibevelConfig config = MibevelConfig.getInstance();
        SharedPreferences sp = config.getSharedPreferences(this);

        String geoFenceLocationString = "";
        geoFenceLocationString = sp.getString(TAG_STORES, "");


        if (TextUtils.isEmpty(geoFenceLocationString)) {
            return;
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // StoreLocation objects.
        Type listType = new TypeToken<List<StoreLocation>>() {
        }.getType();
        Gson gson = new Gson();


        ArrayList<StoreLocation> stores = gson.fromJson(geoFenceLocationString, listType);

        StoreLocation store = null;
        if (stores != null && stores.size() > 0) {
            // There is no break, so if several stores share the id, the last one wins.
            for (int i = 0; i < stores.size(); i++) {
                if (stores.get(i).getId() == Integer.parseInt(idGeofence)) {
                    store = stores.get(i);
                }
            }
        }

        // A store without a push message produces no notification.
        if (store == null || TextUtils.isEmpty(store .getPushMessage())) {
            return;
        }
        Cache cache = new Cache();

        int globalCooldown = 0;
        // getInt throws ClassCastException if the key holds another type; catching it falls back
        // to 0, which means per-store cooldowns.
        try{
            globalCooldown = sp.getInt("GLOBAL_COOLDOWN_KEY",0);
        }catch (Exception e){}

        if (globalCooldown != 0) {
            // The saved value is compared with the current time, so it acts as the moment the
            // cooldown ends. A saved 0 means no notification has been recorded yet.
            if (cache.getCacheTimeGlobalGeoFence() == 0 || cache.getCacheTimeGlobalGeoFence() < System.currentTimeMillis()) {
                showNotification(store);
                cache.saveCacheTimeGlobalGeoFence(globalCooldown);
            }
        } else {
            // Per-store path: each store id has its own saved time and its own pushCooldown.
            if (cache.getCacheTimeGeoFence(store.getId().toString()) == 0 || cache.getCacheTimeGeoFence(store.getId().toString()) < System.currentTimeMillis()) {
                showNotification(store);
                cache.saveCacheTimeGeofence(store.getId().toString(), store.getPushCooldown());
            }
        }

    }

    private void showNotification(StoreLocation store) {
        String packageName = getPackageName();
        // If the package has no launch activity, nothing is shown.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }

        // These flags start a fresh task at the launch activity, which receives the store id
        // extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("ExtraOpenStoreLocationId", store.getId());

        // Android O and later require a channel. It is created once, with its id and name both set
        // to this class's name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null && notificationManager.getNotificationChannel(getClass().getName()) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(getClass().getName(), getClass().getName(), NotificationManager.IMPORTANCE_HIGH));
            }
        }

        // FLAG_UPDATE_CURRENT with the store id as request code replaces the extras of a matching
        // existing PendingIntent of the same store only.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, getClass().getName())
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(store.getPushMessage())
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentIntent(PendingIntent.getActivity(this, store.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(store.getPushMessage()))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{150,300, 150, 600})
                        .setAutoCancel(true)
                        .setDefaults(-1)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);
        // The notification id is the store id, so a repeat for the same store replaces the earlier
        // notification.
        mNotificationManager.notify(store.getId(), mBuilder.build());
    }


}
