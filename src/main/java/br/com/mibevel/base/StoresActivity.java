/*
 * Shows store locations in either a map or a list fragment, switched by two toolbar icons. Stores
 * are fetched once in onCreate: a success replaces and caches the list, a 304 reply reloads it
 * from the cache, and other errors show a message and close the screen. When a real device
 * location is known, each store gets a distance string and the list is sorted before the map is
 * shown. After a permission reply with code 50, distances are recomputed and the map fragment, the
 * only registered listener, receives the list.
 */
package br.com.mibevel.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.mibevel.base.fragment.StoresListFragment;
import br.com.mibevel.base.fragment.StoresMapFragment;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.storepresenter.StoreCallback;
import br.com.mibevel.storepresenter.StoreService;
import br.com.mibevel.utils.base.MyLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoresActivity extends ToolbarActivityHelper {
    /**
     * Intent extra with the id of the store to preselect on the map; a value of -1 or no extra
     * means none.
     */
    public static final String KEY_STORE_ID = "StoreKeyId";
    /**
     * Alpha for the icon of the view not being shown, which stays clickable; the icon of the
     * active view is fully opaque and not clickable.
     */
    private static final float ALPHA_DISABLE = 0.3f;
    private static final float ALPHA_ENABLE = 1.0f;
    private ImageView controllerMapStore;
    private ImageView controllerListStore;
    /**
     * Replaced rather than mutated on each fetch; both fragments are built from whatever list this
     * field holds at that moment.
     */
    private List<StoreLocation> storeLocations = new ArrayList<>();

    /**
     * Set only while the map fragment is shown; the list fragment gets no permission-driven
     * updates.
     */
    private StoresListener listener;
    /**
     * Consumed by the first map fragment, then cleared.
     */
    private Integer selectedStoreId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);

        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_fragment_store_map);

        ((LinearLayout) findViewById(R.id.stores_controller)).setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarColor().getFormattedColor());

        controllerMapStore = (ImageView) findViewById(R.id.stores_controller_map);
        controllerListStore = (ImageView) findViewById(R.id.stores_controller_list_stores);

        controllerMapStore.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
        controllerListStore.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor());

        controllerMapStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragmentToMap();
            }
        });

        controllerListStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragmentToListStore();
            }
        });

        if (getIntent() != null && getIntent().hasExtra(KEY_STORE_ID)) {
            // getIntExtra falls back to -1, so an extra that is not an int also ends up as no
            // selection.
            selectedStoreId = getIntent().getIntExtra(KEY_STORE_ID, -1);

            if (selectedStoreId == -1) selectedStoreId = null;
        }

        // Both callbacks dismiss this dialog before taking any branch.
        showLoadingDialog();
        StoreService.INSTANCE.getStores(this, storesReturn);
    }

    StoreCallback.StoresReturn storesReturn = new StoreCallback.StoresReturn() {
        @Override
        public void returnSuccess(List<? extends StoreLocation> stores) {
            dismissLoadingDialog();

            // A null or empty result still shows the map, with an empty list, and nothing is
            // cached.
            if (stores == null || stores.size() == 0) {
                storeLocations = new ArrayList<>();

                changeFragmentToMap();
            } else {
                // Copied into a fresh list because the callback delivers a wildcard-typed list;
                // this copy is what gets cached and sorted.
                storeLocations = new ArrayList<>();
                storeLocations.addAll(stores);
                new Cache().saveStores(storeLocations);

                updateDistanceStores();
                changeFragmentToMap();
            }
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();

            switch (error.getCode()) {
                // Not modified: use the cached stores
                case 304:
                    // Both a null and an empty cache go straight to the map, without distances.
                    storeLocations = new Cache().getStores();

                    if (storeLocations == null || storeLocations.size() == 0) {
                        changeFragmentToMap();
                    } else {
                        updateDistanceStores();
                        changeFragmentToMap();
                    }
                    break;
                // Each of these codes shows its own message and closes the screen; any other code
                // shows the error's own message and also closes it.
                case -1:
                    Toast.makeText(StoresActivity.this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case -2:
                    Toast.makeText(StoresActivity.this, "Sem internet!", Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case -3:
                    Toast.makeText(StoresActivity.this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                    finish();
                    break;

                default:
                    Toast.makeText(StoresActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                    break;

            }
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes any items before the base class prepares the menu.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The fragment is refreshed below even when permissions were denied or localization is
        // disabled.
        if (requestCode == 50) {
            // Look for distance to stores
            if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.disableAppLocalization)) {
                // Both fine and coarse location permissions must be granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    Criteria criteria = new Criteria();
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    // Passing true limits the choice to enabled providers; a null provider yields
                    // no location.
                    String provider = locationManager.getBestProvider(criteria, true);
                    Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;

                    if (location == null) {
                        // Falls back to a coarse, low-power provider when no fine fix is cached.
                        criteria = new Criteria();
                        criteria.setPowerRequirement(Criteria.POWER_LOW);
                        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        provider = locationManager.getBestProvider(criteria, true);
                        location = provider != null ? locationManager.getLastKnownLocation(provider) : null;
                    }

                    // May store null when neither provider has a cached fix.
                    MyLocation.INSTANCE.setLocation(location);
                    updateDistanceStores();
                }
            }

            // Update fragment
            if (listener != null) listener.updateFragment(storeLocations);
        }
    }

    /**
     * The selected store id goes to this map fragment only; once it is cleared, switching back to
     * the map later shows no preselection.
     */
    private void changeFragmentToMap() {
        updateToolbar(StoreType.MAP);
        StoresMapFragment fragment = StoresMapFragment.newInstance(storeLocations, selectedStoreId);
        selectedStoreId = null;
        listener = fragment;
        setFragment(fragment);
    }

    private void changeFragmentToListStore() {
        updateToolbar(StoreType.LIST_STORE);
        // The list fragment is not a listener, so permission replies no longer update any
        // fragment.
        listener = null;
        setFragment(StoresListFragment.Companion.newInstance(storeLocations));
    }

    /**
     * replace drops the previous fragment in the container, and nothing is added to the back
     * stack.
     */
    private void setFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.stores_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void updateToolbar(StoreType storeType) {
        switch (storeType) {
            case MAP:
                setTitle(R.string.title_fragment_store_map);
                controllerMapStore.setClickable(false);
                controllerMapStore.setAlpha(ALPHA_ENABLE);
                controllerListStore.setClickable(true);
                controllerListStore.setAlpha(ALPHA_DISABLE);
                break;
            case LIST_STORE:
                setTitle(R.string.title_fragment_store_list);
                controllerMapStore.setClickable(true);
                controllerMapStore.setAlpha(ALPHA_DISABLE);
                controllerListStore.setClickable(false);
                controllerListStore.setAlpha(ALPHA_ENABLE);
                break;

        }
    }

    /**
     * Without a real location, this registers a callback that reruns the method when a location
     * arrives, then returns. Otherwise it writes each store's distance, as a string, into its
     * proximity field and sorts the list in place.
     */
    public void updateDistanceStores() {
        if (!MyLocation.INSTANCE.isRealLocation()) {
            MyLocation.INSTANCE.registerForRealLocation(new MyLocation.Listener() {
                @Override
                public void onLocation(Location location) {
                    updateDistanceStores();
                }
            });
            return;
        }

        if (storeLocations == null || storeLocations.size() == 0) return;
        for (int i = 0; i < storeLocations.size(); i++) {
            Location l = storeLocations.get(i).getAsAndroidLocation();
            String distance = String.valueOf(MyLocation.INSTANCE.getDistanceTo(l));
            storeLocations.get(i).setProximity(distance);
        }

        // Uses StoreLocation's natural ordering, so the list must hold no null elements.
        Collections.sort(storeLocations);
    }

    private enum StoreType {
        MAP, LIST_STORE;
    }

    /**
     * Implemented by the map fragment so it can receive the list after a permission reply.
     */
    public interface StoresListener {
        void updateFragment(List<StoreLocation> locations);
    }
}
