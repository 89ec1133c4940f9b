package br.com.mibevel.base.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.mibevel.base.StoresActivity;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.StoreConfig;

import java.util.List;

/**
 * The stores by position. No map SDK is part of this build, so the stores are shown as a list of
 * positions, the selected one first in view and in bold; a tap opens the position in the
 * device's maps app. The screen asks for the location permission (request 50, handled by
 * StoresActivity), which then hands back the stores with their distances.
 */
public class StoresMapFragment extends Fragment implements StoresActivity.StoresListener {
    private static final String ARG_SELECTED_STORE = "selectedStoreId";
    private static final int REQUEST_LOCATION = 50;

    private StoresListFragment.StoreAdapter adapter;
    private RecyclerView list;
    private Integer selectedStoreId;

    public static StoresMapFragment newInstance(List<StoreLocation> stores, Integer selectedStoreId) {
        StoresMapFragment fragment = new StoresMapFragment();
        Bundle arguments = StoresListFragment.Companion.newInstance(stores).getArguments();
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
        adapter = new StoresListFragment.StoreAdapter(StoresListFragment.Companion.readStores(getArguments()), selectedStoreId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        scrollToSelectedStore();

        requestLocationPermission();

        return list;
    }

    @Override
    public void updateFragment(List<StoreLocation> locations) {
        adapter.setStores(locations);
        adapter.notifyDataSetChanged();
        scrollToSelectedStore();
    }

    private void scrollToSelectedStore() {
        if (selectedStoreId == null || list == null) return;
        List<StoreLocation> stores = adapter.getStores();
        for (int i = 0; i < stores.size(); i++) {
            if (selectedStoreId.equals(stores.get(i).getId())) {
                list.scrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Asked on the activity, so that StoresActivity.onRequestPermissionsResult receives the answer.
     */
    private void requestLocationPermission() {
        if (getActivity() == null
                || StoreConfig.getInstance(getContext()).getConfigurationBoolean(ConfigurationEnum.disableAppLocalization)) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION);
        }
    }
}
