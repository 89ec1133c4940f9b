/*
 * Each test starts the backend and runs the app from SplashScreen until HomeActivity is showing,
 * then opens the store locator through RedirectController and waits for StoresActivity. The map is
 * checked by calling the map fragment's onMapReady with a GoogleMap built over a recording
 * delegate, so each marker the app adds is captured. The list is checked through the host's text
 * description of the screen. Teardown stops the backend and clears the device location that
 * MyLocation keeps between tests, so the next test starts without one.
 */
package br.com.mibevel.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backend.StoreBackend;
import br.com.mibevel.AppTestBase;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.SplashScreen;
import br.com.mibevel.base.StoresActivity;
import br.com.mibevel.base.fragment.StoresMapFragment;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.launcher.AppHost;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.utils.base.MyLocation;

/** The store locator, its map and list, ordered by the distance from the device; its 304 rule. */
public class StoreLocatorTest extends AppTestBase {

    private StoreBackend backend;
    private AppHost host;
    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        backend = StoreBackend.start(0);
        host = new AppHost(backend, false);
        // The last argument bounds how long the host runs while waiting for HomeActivity to
        // appear.
        home = host.start(SplashScreen.class, null, HomeActivity.class, 60000);
        assertNotNull(home);
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        // The backend is stopped first; the location is cleared even when the test asked for none,
        // because MyLocation holds it in a static field.
        forgetDeviceLocation();
    }

    @Test
    public void storeMapOpensOnTheGivenStore() {
        // The casts pick the redirect overload that carries an argument; store 12 is the store the
        // map must open on.
        RedirectController.INSTANCE.redirect((Context) home, ModuleName.STORE_MAP, (Object) 12);
        StoresActivity stores = host.runUntil(StoresActivity.class, 10000);
        // Runs the host a little longer so the map screen finishes loading its stores before the
        // text check.
        host.run(1000);
        assertTrue(host.describe(stores), host.describe(stores).contains("Mapa das lojas"));

        List<MarkerOptions> markers = new ArrayList<>();
        List<String> markerCalls = new ArrayList<>();
        // The captured markers land in markers, and every method called on any returned marker
        // lands in markerCalls.
        mapFragment(stores).onMapReady(new GoogleMap(mapRecording(markers, markerCalls)));

        assertEquals(4, markers.size());
        // Only one method is called on all the markers together: the info window of the given
        // store is opened.
        assertEquals("[showInfoWindow]", markerCalls.toString());
        for (MarkerOptions marker : markers) {
            // The title is the failure message; only "Loja 12" is raised above the others, with z
            // index 1 against 0.
            assertEquals(marker.getTitle(), marker.getTitle().equals("Loja 12") ? 1f : 0f, marker.getZIndex(), 0f);
        }
        assertEquals(-22.9711, markers.get(1).getPosition().latitude, 1e-6);
    }

    @Test
    public void storesAreListedNearestFirstOnceTheDeviceIsLocated() {
        // Both location permissions are granted to the application, so the app's location lookup
        // is allowed once it asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // The device is placed at -22.9700, -43.1850, and the GPS provider is enabled so the
        // simulated fix is delivered.
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(-22.9700);
        device.setLongitude(-43.1850);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(device);

        RedirectController.INSTANCE.redirect(home, ModuleName.STORE_MAP);
        StoresActivity stores = host.runUntil(StoresActivity.class, 10000);
        // Opening the screen makes the activity ask for permissions; fine location comes first.
        String[] asked = shadowOf(stores).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // The grant is delivered by hand, with request code 50, as the answer to the activity's
        // own request.
        stores.onRequestPermissionsResult(50, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The list button turns the map screen into the store list, and the short run lets it
        // draw.
        stores.findViewById(R.id.stores_controller_list_stores).performClick();
        host.run(300);

        String list = host.describe(stores);
        assertTrue(list, list.contains("Lista de lojas"));
        // The store names' positions in the description give their display order.
        int copacabana = list.indexOf("Loja 12"), centro = list.indexOf("Loja 11");
        int west = list.indexOf("Loja 14"), saoPaulo = list.indexOf("Loja 13");
        // Loja 12 must come first as the nearest store, then Loja 11, Loja 14 and Loja 13.
        assertTrue(list, copacabana >= 0 && copacabana < centro && centro < west && west < saoPaulo);
        // The distances are shown as text: there is a value in m just before Loja 11, a value
        // starting with 7. after it, and a Km value somewhere.
        assertTrue(list, list.contains("m, Loja 11, 7.") && list.contains(" Km"));
    }

    @Test
    public void anUnchangedStoreListIsTakenFromTheCache() {
        RedirectController.INSTANCE.redirect(home, ModuleName.STORE_MAP);
        // The first visit loads the stores and fills the cache; the short run lets the finish
        // complete before the next visit.
        host.runUntil(StoresActivity.class, 10000).finish();
        host.run(200);

        // The backend answers 304 now: the stores come from the cache the first visit filled.
        RedirectController.INSTANCE.redirect(home, ModuleName.STORE_MAP);
        StoresActivity again = host.runUntil(StoresActivity.class, 10000);
        again.findViewById(R.id.stores_controller_list_stores).performClick();
        host.run(300);
        assertTrue(host.describe(again), host.describe(again).contains("Loja 13"));
        again.finish();
        host.run(200);

        // 304 with nothing cached: the map opens without stores.
        new Cache().saveStores(null);
        RedirectController.INSTANCE.redirect(home, ModuleName.STORE_MAP);
        StoresActivity empty = host.runUntil(StoresActivity.class, 10000);
        // The permissions are denied, so no device location is used.
        empty.onRequestPermissionsResult(50, shadowOf(empty).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        List<MarkerOptions> none = new ArrayList<>();
        mapFragment(empty).onMapReady(new GoogleMap(mapRecording(none, new ArrayList<String>())));
        // With no stores, no marker is added to the map.
        assertTrue(none.isEmpty());
        empty.findViewById(R.id.stores_controller_list_stores).performClick();
        host.run(300);
        // The list must hold no store name at all.
        assertTrue(host.describe(empty), !host.describe(empty).contains("Loja"));
        empty.finish();
        host.run(200);

        // Without the backend, the screen says so and closes.
        backend.stop();
        RedirectController.INSTANCE.redirect(home, ModuleName.STORE_MAP);
        host.run(3000);
        assertEquals("Sem internet!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof HomeActivity);
    }

    /** MyLocation keeps the device's location for the process; each test starts without one. */
    static void forgetDeviceLocation() throws Exception {
        // The field is static, so set takes null as its target; setAccessible is needed to write
        // it.
        Field location = MyLocation.class.getDeclaredField("location");
        location.setAccessible(true);
        location.set(null, null);
    }

    private static StoresMapFragment mapFragment(StoresActivity stores) {
        // The map fragment sits in the stores_container view of StoresActivity.
        return (StoresMapFragment) stores.getSupportFragmentManager().findFragmentById(R.id.stores_container);
    }

    /**
     * The map's renderer (Google Play services) as far as the markers go: records each marker added
     * and the calls made on it.
     */
    private static IGoogleMapDelegate mapRecording(final List<MarkerOptions> markers, final List<String> markerCalls) {
        // Every other delegate call answers null.
        return (IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) {
                        markers.add((MarkerOptions) args[0]);
                        // A proxy of addMarker's return type is built so that the marker the app
                        // receives records each call made on it, by method name, and answers null.
                        Class<?> marker = method.getReturnType();
                        return Proxy.newProxyInstance(marker.getClassLoader(), new Class<?>[]{marker}, (m, call, a) -> {
                            markerCalls.add(call.getName());
                            return null;
                        });
                    }
                    return null;
                });
    }
}
