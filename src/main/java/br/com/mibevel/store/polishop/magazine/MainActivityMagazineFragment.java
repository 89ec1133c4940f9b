/*
 * Shows magazine covers in a vertical grid and re-filters or re-sorts them on request from the
 * hosting activity. After the activity is created it sets up two columns in portrait and three
 * otherwise, then requests the magazine list. A successful result is kept as the master list and
 * displayed. Every filter or sort builds a list from that master and installs a new adapter
 * through loadAdapter. Tapping a cover opens that magazine by its id, issue and date range.
 */
package br.com.mibevel.store.polishop.magazine;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.classes.API;
import br.com.mibevel.store.polishop.magazine.classes.MagazineAdapter;
import br.com.mibevel.store.polishop.magazine.model.Magazine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivityMagazineFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private ArrayList<Magazine> mMagazineArrayList;
    private final MagazineAdapter.ItemClickListener mOnItemClickListener = new MagazineAdapter.ItemClickListener() {
        @Override
        public void onClick(Magazine magazine) {
            MagazineActivity.start(getContext(), magazine.id, magazine.issue, magazine.date_range);
        }
    };

    /**
     * Each call installs a new adapter, replacing whatever the grid showed. Before the list has
     * arrived there is none, and the grid stays as it is.
     */
    private void loadAdapter(ArrayList<Magazine> magazineArrayList) {
        if (magazineArrayList == null) {
            return;
        }
        MagazineAdapter adapter = new MagazineAdapter(magazineArrayList, R.layout.item_cover, mOnItemClickListener);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mRecyclerView.setHasFixedSize(true);
        final int column = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), column);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The master list stays null until this request succeeds, so filters and sorts before then
        // either do nothing or work on null.
        API.request(mRequestMagazinesListener, true);

    }

    private final API.RequestMagazinesListener mRequestMagazinesListener = new API.RequestMagazinesListener() {
        @Override
        public void onSuccess(ArrayList<Magazine> magazineArrayList) {
            mMagazineArrayList = magazineArrayList;
            loadAdapter(magazineArrayList);
        }

        @Override
        public void onFail(String connectionErrorMessage) {
            API.showMessage(getView(), connectionErrorMessage);
        }
    };

    /**
     * A null query does nothing, and an empty query restores the master list. Otherwise the issue
     * is matched case-sensitively, while tags are trimmed and lowercased on both sides. For
     * example, a query of " Natal " matches tags "natal, casa" but not an issue titled "natal".
     */
    public void filterByText(String query) {
        if (query != null) {
            ArrayList<Magazine> filteredArrayList = new ArrayList<>();
            if (!query.isEmpty() && mMagazineArrayList != null) {
                for (Magazine magazine : mMagazineArrayList) {
                    if (magazine.issue.contains(query) || magazine.tags != null && magazine.tags.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                        filteredArrayList.add(magazine);
                    }
                }
            } else {
                filteredArrayList = mMagazineArrayList;
            }
            if (filteredArrayList != null) {
                loadAdapter(filteredArrayList);
            }
        }
    }

    /**
     * Shows the master list in the order the request returned it; no comparator is applied here.
     */
    public void sortByDate() {
        loadAdapter(mMagazineArrayList);
    }

    public void sortByVisits() {
        if (mMagazineArrayList == null) {
            return;
        }
        // The sort runs on a copy so the master list keeps its received order for sortByDate and
        // the filters.
        ArrayList<Magazine> filteredArrayList = new ArrayList<>(mMagazineArrayList);
        Collections.sort(filteredArrayList, new Comparator<Magazine>() {
            @Override
            public int compare(Magazine m1, Magazine m2) {
                // Subtracting m1 from m2 sorts by views in descending order; with 10 and 40 views,
                // 40 − 10 = 30 is positive, so the 40-view magazine comes first.
                return m2.total_views - m1.total_views;
            }
        });
        loadAdapter(filteredArrayList);
    }

    public void filterByCategory(String category) {
        Log.e("erroCategoria no Filter", category);

        ArrayList<Magazine> filteredArrayList = new ArrayList<>();
        // The localized "all" entry, compared without regard to case, selects the whole master
        // list.
        if (category.equalsIgnoreCase(getString(R.string.all))) {
            filteredArrayList = mMagazineArrayList;
        } else {
            for (Magazine m : mMagazineArrayList) {
                try{
                    // The match is exact and case-sensitive. An item whose category throws, such
                    // as a null category, is logged and skipped, and the loop goes on.
                    if (m.getCategory().toString().equals(category)) {
                        filteredArrayList.add(m);
                    }
                }
                catch (Exception ex){
                    Log.e("ErroCategory", ex.getMessage());
                }
            }
        }
        loadAdapter(filteredArrayList);
    }
}
