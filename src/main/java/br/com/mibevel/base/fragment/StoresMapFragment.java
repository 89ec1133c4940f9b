/*
 * Arguments reuse StoresListFragment's JSON bundle plus an optional selected store id, and
 * onCreate reads both back. onCreateView builds the MapView with its start camera and asks for the
 * map asynchronously. The map field stays null until onMapReady and becomes null again in
 * onDestroyView. Both onMapReady and updateFragment draw markers only when a map exists, so a list
 * arriving early is drawn once the map loads. Every lifecycle override forwards to mapView, which
 * needs these calls from its host.
 */
package br.com.mibevel.base.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.mibevel.base.StoresActivity;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.MyLocation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;

/**
 * The stores on a Google map: one marker per store with a position, titled like the list's rows,
 * with the distance as its snippet once it is known. The map opens on the selected store (its
 * marker on top, with its info window shown), else on the device's location. Google Play
 * services draws the map. The screen asks for the location permission (request 50, handled by
 * StoresActivity), which then hands back the stores with their distances.
 */
public class StoresMapFragment extends Fragment implements StoresActivity.StoresListener, OnMapReadyCallback {
    private static final String ARG_SELECTED_STORE = "selectedStoreId";
    /**
     * The request code that StoresActivity must match in its permission result.
     */
    private static final int REQUEST_LOCATION = 50;
    /**
     * The closer zoom is for one selected store; ZOOM_AREA is the wider view around the device.
     */
    private static final float ZOOM_STORE = 15f;
    private static final float ZOOM_AREA = 11f;

    private List<StoreLocation> stores;
    /**
     * Null means no store is selected; the argument key is simply absent in that case, because a
     * Bundle int cannot hold null.
     */
    private Integer selectedStoreId;
    private MapView mapView;
    private GoogleMap map;

    public static StoresMapFragment newInstance(List<StoreLocation> stores, Integer selectedStoreId) {
        StoresMapFragment fragment = new StoresMapFragment();
        // Creates a throwaway list fragment only to borrow its arguments bundle, so readStores can
        // read the stores back in onCreate.
        Bundle arguments = StoresListFragment.Companion.newInstance(stores).getArguments();
        // Added only when non-null because putInt takes a primitive; onCreate checks containsKey
        // before reading it.
        if (selectedStoreId != null) arguments.putInt(ARG_SELECTED_STORE, selectedStoreId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_SELECTED_STORE)) {
            selectedStoreId = getArguments().getInt(ARG_SELECTED_STORE);
        }
        stores = StoresListFragment.Companion.readStores(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The camera starts at startPosition, computed from the stores read in onCreate, so the
        // map opens there without moving after it loads.
        mapView = new MapView(inflater.getContext(), new GoogleMapOptions().camera(startPosition()));
        // The saved state is forwarded so the MapView can restore its own state; the matching
        // lifecycle calls follow in the overrides below.
        mapView.onCreate(savedInstanceState);
        // The map arrives later in onMapReady; until then map is null and updateFragment only
        // stores the list.
        mapView.getMapAsync(this);

        // Requested each time the view is created, not only once per fragment.
        requestLocationPermission();

        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        addMarkers();
    }

    @Override
    public void updateFragment(List<StoreLocation> locations) {
        // A null list becomes empty so addMarkers can always iterate.
        stores = locations != null ? locations : Collections.<StoreLocation>emptyList();
        if (map != null) {
            // Clears the old markers first, so redrawing does not leave duplicates.
            map.clear();
            addMarkers();
        }
    }

    private void addMarkers() {
        for (StoreLocation store : stores) {
            if (store.getLatitude() == null || store.getLongitude() == null) continue;

            // Compares starting from the store's id, so a null selectedStoreId just gives false;
            // the id null check keeps equals from being called on null.
            boolean selected = store.getId() != null && store.getId().equals(selectedStoreId);
            // When the distance is not known yet, the snippet receives null from
            // getDistanceFormatted.
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(store.getLatitude(), store.getLongitude()))
                    .title("Loja " + (store.getId() != null ? store.getId() : ""))
                    .snippet(MyLocation.INSTANCE.getDistanceFormatted(store.getAsAndroidLocation()))
                    .zIndex(selected ? 1f : 0f));
            if (selected) marker.showInfoWindow();
        }
    }

    /**
     * The selected store's position, else the device's (MyLocation's fixed fallback while none is
     * known).
     */
    private CameraPosition startPosition() {
        // A selected store without coordinates is skipped, so the camera falls back to the
        // device's position.
        for (StoreLocation store : stores) {
            if (selectedStoreId != null && selectedStoreId.equals(store.getId())
                    && store.getLatitude() != null && store.getLongitude() != null) {
                return CameraPosition.fromLatLngZoom(new LatLng(store.getLatitude(), store.getLongitude()), ZOOM_STORE);
            }
        }
        return CameraPosition.fromLatLngZoom(new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude()), ZOOM_AREA);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy reach the MapView before super, in the reverse order of start
        // and resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // Cleared so that an updateFragment after the view is gone does not draw on a destroyed
        // map.
        map = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView is still null if the state is saved before onCreateView has run.
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Asked on the activity, so that StoresActivity.onRequestPermissionsResult receives the answer;
     * asked even when already granted, as that answer is what reads the device's location.
     */
    private void requestLocationPermission() {
        // Makes no request when the fragment is detached or the store setting turns app location
        // off; the camera then starts from MyLocation's values.
        if (getActivity() == null
                || StoreConfig.getInstance(getContext()).getConfigurationBoolean(ConfigurationEnum.disableAppLocalization)) {
            return;
        }

        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION);
    }
}
