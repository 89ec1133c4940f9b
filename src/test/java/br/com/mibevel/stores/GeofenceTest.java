/*
 * Runs the app's store geofence path without Google Play services delivering anything.
 * GeoFenceManager.initGeoFence fetches stores from the backend and saves the fenced ones under
 * GeofenceService.TAG_STORES in shared preferences, and fencedStores reads them back. enter builds
 * the intent a fence transition delivers and runs GeofenceService.onHandleIntent through
 * reflection. Notifications are read from Robolectric's NotificationManager shadow. The steps have
 * to run in this order, because a cooldown saved in preferences after one notification decides
 * whether later entries notify.
 */
package br.com.mibevel.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.StoreBackend;
import br.com.mibevel.AppTestBase;
import br.com.mibevel.base.GeofenceService;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.base.utils.GeoFenceManager;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.utils.base.MyLocation;

/** Fences around the active stores; entering one notifies its message, once per cooldown. */
public class GeofenceTest extends AppTestBase {

    /**
     * Replaced when the test restarts the backend on the same port, so stop() always stops the
     * latest instance.
     */
    private StoreBackend backend;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the backend pick a free port. Starting the app through to home makes sure
        // its setup has run before the fence calls.
        backend = StoreBackend.start(0);
        AppHost host = new AppHost(backend, false);
        assertNotNull(host.start(SplashScreen.class, null, HomeActivity.class, 60000));
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        StoreLocatorTest.forgetDeviceLocation();
    }

    @Test
    public void enteringAStoresFenceNotifiesItsMessageOncePerCooldown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before initGeoFence runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device's fix, which the fused location provider would give on a device.
        Location device = new Location("fused");
        device.setLatitude(-22.9070);
        device.setLongitude(-43.1730);
        MyLocation.INSTANCE.setLocation(device);

        // Without the backend no store is fenced; a later start asks for the stores again.
        int port = backend.port();
        // With the backend down the store request fails and nothing is saved, which gives a count
        // of 0. The next initGeoFence must still ask again, and the count of 3 after the restart
        // shows that it does.
        backend.stop();
        GeoFenceManager.INSTANCE.initGeoFence(app);
        // A new AppHost on the same backend only runs the app's pending work for 1500 ms so the
        // store request can finish.
        new AppHost(backend, false).run(1500);
        assertEquals(0, fencedStores(app));
        backend = StoreBackend.start(port);

        GeoFenceManager.INSTANCE.initGeoFence(app);
        new AppHost(backend, false).run(1500);
        assertEquals("only the active stores", 3, fencedStores(app));

        // A second start (a new process): the backend answers 304, the fences come from the stores kept.
        Field initialized = GeoFenceManager.class.getDeclaredField("isGeoFenceInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        MibevelConfig.getInstance().getSharedPreferences(app).edit().remove(GeofenceService.TAG_STORES).commit();
        GeoFenceManager.INSTANCE.initGeoFence(app);
        new AppHost(backend, false).run(1500);
        assertEquals(3, fencedStores(app));

        // Store 13 has no message, and an EXIT never notifies, so only the ENTER on 11 shows an
        // alert. The ENTER on 12 falls inside the global cooldown that 11 started.
        enter(app, "13", Geofence.GEOFENCE_TRANSITION_ENTER);   // no message
        enter(app, "11", Geofence.GEOFENCE_TRANSITION_EXIT);
        enter(app, "11", Geofence.GEOFENCE_TRANSITION_ENTER);
        enter(app, "12", Geofence.GEOFENCE_TRANSITION_ENTER);   // within the store's global cooldown

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("loja do Centro"));
        // The alert's intent opens the splash screen with store 11's id in
        // ExtraOpenStoreLocationId.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(11, open.getIntExtra("ExtraOpenStoreLocationId", -1));
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());

        // Without a global cooldown, another store notifies too; each alert opens its own store.
        MibevelConfig.getInstance().getSharedPreferences(app).edit().remove("GLOBAL_COOLDOWN_KEY").commit();
        enter(app, "12", Geofence.GEOFENCE_TRANSITION_ENTER);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        for (int store : new int[] {11, 12}) {
            // Each alert is looked up by its store's id. Both are found, so each store's
            // notification uses its store id and neither replaced the other.
            open = shadowOf(shadowOf(notifications).getNotification(store).contentIntent).getSavedIntent();
            assertEquals(store, open.getIntExtra("ExtraOpenStoreLocationId", -1));
        }
    }

    private static int fencedStores(Context app) {
        // A missing key reads as an empty JSON list, so the count is 0 rather than a parse
        // failure.
        String saved = MibevelConfig.getInstance().getSharedPreferences(app).getString(GeofenceService.TAG_STORES, "[]");
        List<StoreLocation> fenced = new Gson().fromJson(saved, new TypeToken<List<StoreLocation>>() {}.getType());
        return fenced.size();
    }

    /** What Google Play services sends the fences' PendingIntent on a transition. */
    private static void enter(Context app, String storeId, int transition) throws Exception {
        // The request id carries the store id. Region, expiration and transition types are set
        // because the builder needs them to build a fence.
        Geofence fence = new Geofence.Builder().setRequestId(storeId).setCircularRegion(-22.9, -43.1, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        // The fence is written to a Parcel and marshalled to bytes, the form in which the
        // transition intent's geofence list carries it.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();

        Intent intent = new Intent(app, GeofenceService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        // Robolectric builds and creates the service. onHandleIntent is not public, so it is
        // called through reflection and runs on the test thread.
        GeofenceService service = Robolectric.buildService(GeofenceService.class, intent).create().get();
        Method handle = GeofenceService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
