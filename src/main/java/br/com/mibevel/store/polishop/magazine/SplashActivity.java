/*
 * Splash screen that waits for two things before it opens the magazine list: the magazine data and
 * storage write permission. It starts the Reservoir cache, requests the magazines and shows a
 * loading dialog. On success it extracts the categories and then checks or requests the
 * permission. The screen that lands both flags first starts MainActivityMagazine with the
 * categories. A failed request shows an indefinite snackbar whose action repeats the request, and
 * a denied permission closes the splash.
 */
package br.com.mibevel.store.polishop.magazine;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.classes.API;
import br.com.mibevel.store.polishop.magazine.model.Magazine;

import com.anupcowkur.reservoir.Reservoir;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SplashActivity extends AppCompatActivity {
    private boolean magazineListReady = false;
    private boolean permissionsReady = false;
    private ArrayList<String> mCategoriesList;
    private static final int REQUEST_WRITE_STORAGE = 112;
    ProgressDialog progress;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_revista);
        try {
            // Create Reservoir object for cache and initialize it !
           Reservoir.init(getApplicationContext(), 1000048L);
        } catch (Exception e) {
            Log.e("SplashActivity", "Reservoir cache initialization failed", e);
        }

        API.request(mRequestMagazinesListener, false);
        progressBar = new ProgressDialog(this);

        progressBar.setCancelable(true);
        progressBar.setMessage("Carregando...");
        progressBar.show();
    }

    private void checkPermissions() {
        boolean permissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // The dialog is dismissed on both branches, because the system permission prompt would
        // otherwise appear under it.
        if (!permissionGranted) {
            progressBar.dismiss();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        } else {
            progressBar.dismiss();
            permissionsReady = true;
            if (isAllReady()) {
                MainActivityMagazine.start(this, mCategoriesList);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults array, which is possible when the request is interrupted,
                // is treated as a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionsReady = true;
                    if (isAllReady()) {
                        MainActivityMagazine.start(SplashActivity.this, mCategoriesList);
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Both flags start false, and each is set only once its step succeeds.
     */
    private boolean isAllReady() {
        return permissionsReady && magazineListReady;
    }

    private final API.RequestMagazinesListener mRequestMagazinesListener = new API.RequestMagazinesListener() {
        @Override
        public void onSuccess(ArrayList<Magazine> magazineArrayList) {
            // The categories must be set before the ready flag because starting the next screen
            // passes them along.
            mCategoriesList = extractCategories(magazineArrayList);
            magazineListReady = true;
            if (isAllReady()) {
                MainActivityMagazine.start(SplashActivity.this, mCategoriesList);
            } else {
                checkPermissions();
            }
        }

        @Override
        public void onFail(String message) {
            Snackbar.make(findViewById(android.R.id.content), R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, mTryAgainClickListener).show();
        }
    };
    private final View.OnClickListener mTryAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            API.request(mRequestMagazinesListener, true);
        }
    };

    /**
     * A LinkedHashSet drops duplicates and keeps first-seen order, with "all" always first. For
     * example, magazines in categories A, B, A give [all, A, B]. A null category is kept as one
     * entry, and configCategoriesMenu skips it.
     */
    private ArrayList<String> extractCategories(ArrayList<Magazine> magazineArrayList) {
        Set<String> categorySet = new LinkedHashSet<>();
        categorySet.add(getString(R.string.all));
        for (Magazine magazine : magazineArrayList) {
            categorySet.add(magazine.getCategory());
        }
        ArrayList<String> categories = new ArrayList<>();
        categories.addAll(categorySet);
        return categories;
    }
}
