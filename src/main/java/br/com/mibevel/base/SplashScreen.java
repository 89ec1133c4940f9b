/*
 * Runs the app's launch sequence: a full-screen splash image is shown, then store preferences, the
 * theme and a font file are downloaded in parallel. Once all three downloads have reported, the
 * activity either hands over to FastSplashScreen or shows a retry placeholder. A counter shared by
 * the callbacks decides when loading is done. A timer swaps the image for the loading layout after
 * a minimum delay. The isOnSplashImage and isLoadingWithError flags let whichever of the two
 * finishes last show the error, and a static flag skips all downloads once the app has opened in
 * this process.
 */
package br.com.mibevel.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.base.utils.ExceptionHandler;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.StoreConfigUpdater;
import br.com.mibevel.configurationpresenter.ConfigurationCallback;
import br.com.mibevel.configurationpresenter.ConfigurationService;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.MibevelApplication;
import br.com.mibevel.service.ServiceFile;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder;

import java.io.File;

import net.danlew.android.joda.JodaTimeAndroid;

import org.jetbrains.annotations.NotNull;

public class SplashScreen extends MibevelBaseActivity {
    /**
     * Intent extra key; the launching intent is handed to FastSplashScreen.openApp in openApp.
     */
    public static final String OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId";
    private static final String MIBEVEL_FONT_URL = "http://cdn.example/fonts/app-font.ttf";
    private static final String LOG_TAG = "SplashScreen";
    private static final String FIRST_OPEN = "firstOpen";
    /**
     * Minimum seconds the splash image stays up before the loading layout replaces it; it is
     * multiplied by 1000 when scheduled, so 2 gives 2000 ms.
     */
    private static int SPLASH_MIN_TIME = 2;
    /**
     * Number of downloads in loadEssentials that report to onCompleteDownload: store preferences,
     * theme and font.
     */
    private static final int totalEssentials = 3;
    /**
     * Static, so it outlives this activity; once openApp has run, later launches in the same
     * process skip the downloads.
     */
    private static boolean appOpen;
    /**
     * True while the plain image is the content view; an error that arrives in this state is shown
     * later by changeImageToLayout.
     */
    private boolean isOnSplashImage = false;
    private boolean isLoadingWithError = false;
    private View loadingContainer;
    private MibevelPlaceHolder errorLoadingPlaceHolder;
    private Handler errorLoadingHandler;
    private Runnable errorLoadingRunnable;
    /**
     * Counts reports from download callbacks; it is reset in loadEssentials so that a retry starts
     * again from zero.
     */
    private int loadedEssentials = 0;

    /**
     * Installs the crash handler and shows the splash image.
     *
     * @param savedInstanceState SavedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before init so that failures during startup also reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, SplashScreen.class));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending layout swap so it cannot run after openApp has finished this
        // activity.
        stopErrorLoading();
    }

    /**
     * Also the retry action: setting the image again returns the screen to the splash state and
     * restarts all loading.
     */
    private void init() {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.splash_screen);
        setContentView(imageView);

        // Posting defers the work until the image view is attached, so the image is on screen
        // before loading begins.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                postCreate();
                isOnSplashImage = true;
                errorLoadingHandler = new Handler();
                errorLoadingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        changeImageToLayout();
                    }
                };
                // If the app opens before this fires, finish leads to onDestroy, which cancels it.
                errorLoadingHandler.postDelayed(errorLoadingRunnable, SPLASH_MIN_TIME * 1000);
            }
        });
    }

    /**
     * StoreConfig and StoreTheme are initialised here, ahead of loadEssentials, whose callbacks
     * write into them.
     */
    private void postCreate() {
        StoreConfig.init(this);
        StoreTheme.init(this);
        OneSignal.init(this);
        JodaTimeAndroid.init(this);
        configureSessionKey();
        clearCartOnFirstStartUp();
        loadEssentials();
    }

    /**
     * Runs when the minimum splash time elapses. It replaces the image with the layout that holds
     * the loading view and the error placeholder, and shows the error at once if loading already
     * failed while the image was up.
     */
    private void changeImageToLayout() {
        setContentView(R.layout.activity_splash_screen);
        loadingContainer = findViewById(R.id.splash_loading_container);
        errorLoadingPlaceHolder = (MibevelPlaceHolder) findViewById(R.id.splash_screen_error_placeholder);
        errorLoadingPlaceHolder.getButton().setCustomColor(ContextCompat.getColor(getContext(), R.color.splash_button_color));
        errorLoadingPlaceHolder.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag before retrying so the new attempt starts with no pending error.
                isLoadingWithError = false;
                init();
            }
        });
        if (isLoadingWithError) showLoadingError();
        isOnSplashImage = false;
    }

    private void showLoadingError() {
        errorLoadingPlaceHolder.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    private void stopErrorLoading() {
        if (errorLoadingHandler != null) errorLoadingHandler.removeCallbacks(errorLoadingRunnable);
    }

    /**
     * Creates a session key only when none is stored, then always copies the stored key into
     * MibevelServiceConfig, so an existing key is reused across launches.
     */
    private void configureSessionKey() {
        if (TextUtils.isEmpty(Methods.getSessionKey(this))) {
            Methods.setSessionKey(this);
        }
        MibevelServiceConfig.getInstance();
        MibevelServiceConfig.setSessionKey(Methods.getSessionKey(this));
    }

    private void clearCartOnFirstStartUp() {
        SharedPreferences userRef = MibevelConfig.getInstance().getSharedPreferences(this);
        // The flag defaults to true and is stored as false below, so this body runs only while the
        // flag is unset or true.
        if (userRef.getBoolean(FIRST_OPEN, true)) {
            SharedPreferences.Editor editor = userRef.edit();
            // Writing null under a SharedPreferences key removes that entry, so the stored cart is
            // dropped along with the clearCart call below.
            editor.putString(CartManager.KEY, null);

            CartManager cartManager = new CartManager(this);
            cartManager.clearCart();

            editor.putBoolean(FIRST_OPEN, false);
            editor.apply();
        }
    }

    private void loadEssentials() {
        loadedEssentials = 0;

        // A prior openApp in this process skips every download and opens straight away.
        if (appOpen) {
            openApp();
            return;
        }
        final Cache cache = new Cache();
        // Download StorePreferences
        ConfigurationService.getInstance(this).getStorePreference(new ConfigurationCallback.StorePreferenceReturn() {
            @Override
            public void returnSuccess(@NotNull StorePreference configuration) {
                cache.saveStorePreference(configuration);
                StoreConfig.INSTANCE.updateConfig(configuration);
                // Menu icons are requested for caching only; their downloads are not counted in
                // totalEssentials.
                downloadMenuIcons(StoreConfig.INSTANCE.getNavigationMenu(configuration.getConfiguration()));
                // Each success and error path reports exactly once, so the counter reaches
                // totalEssentials after all three requests settle.
                onCompleteDownload();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                onCompleteDownload();
            }
        });

        // Download MibevelTheme
        ConfigurationService.getInstance(this).getMibevelTheme(new ConfigurationCallback.MibevelThemeReturn() {
            @Override
            public void returnSuccess(@NotNull MibevelTheme configuration) {
                cache.saveTheme(configuration);
                onCompleteDownload();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                onCompleteDownload();
            }
        });

        // Download Font
        File font = Methods.getMibevelFontFile(this);
        // Only prepares the parent directory; the request below runs even when the font file
        // already exists.
        if (!font.exists()) {
            if ((!Methods.getMibevelFontPath(this).exists() && !Methods.getMibevelFontPath(this).mkdir())) {
                // A failed mkdir is only logged; the download is still attempted.
                Log.wtf(LOG_TAG, "Unable to create path \"" + Methods.getMibevelFontPath(this) + "\"");
            }
        }
        ServiceFile.get(MIBEVEL_FONT_URL, font, new ServiceFile.Callback() {
            @Override
            public void onSuccess(@NotNull File object) {
                onCompleteDownload();
            }

            @Override
            public void onError(@NotNull MibevelError error) {
                onCompleteDownload();
            }
        });

        // Not counted among the essentials; nothing here waits for it.
        StoreConfigUpdater.updateConfig(SplashScreen.this, null);
    }

    /**
     * Walks every section and its items and queues each non-empty icon URL for the image cache; a
     * null menu does nothing.
     */
    private void downloadMenuIcons(CustomMenu navigationMenu) {
        if (navigationMenu != null) {
            for (CustomMenuSection node : navigationMenu.getSections()) {
                if (node.getIcon() != null && !node.getIcon().isEmpty()) {
                    Methods.downloadImageForCache(MibevelApplication.getInstance(), node.getIcon());
                }

                for (CustomMenuItem child : node.getItems()) {
                    if (child.getIcon() != null && !child.getIcon().isEmpty()) {
                        Methods.downloadImageForCache(MibevelApplication.getInstance(), child.getIcon());
                    }
                }
            }
        }
    }


    /**
     * Acts only on the report that makes the count equal totalEssentials. Success is judged by
     * what the cache holds and whether the font file exists, not by which callbacks succeeded.
     * Example: preferences and font load, but the theme fails and the cache has no theme. The
     * error is then flagged and shown now if the loading layout is up, or later by
     * changeImageToLayout.
     */
    private void onCompleteDownload() {
        loadedEssentials++;
        if (loadedEssentials != totalEssentials) return;
        Cache cache = new Cache();
        if (cache.getStorePreference() == null || cache.getTheme() == null || !Methods.getMibevelFontFile(this).exists()) {
            isLoadingWithError = true;
            if (!isOnSplashImage) {
                showLoadingError();
            }
        } else {
            // Applies the cached values to the singletons before handing over, so the next screen
            // sees them.
            StoreConfig.getInstance(this).updateConfig(cache.getStorePreference());
            StoreTheme.getInstance(this).setMibevelTheme(cache.getTheme());
            openApp();
        }
    }

    /**
     * Registers the app opening and hands over to FastSplashScreen.
     */
    private void openApp() {
        // Set first so that any later SplashScreen in this process skips loading.
        appOpen = true;

        ExternalApis.getInstance().initialize(this);
        ExternalApis.getInstance().sendOpenApp();
        // The analytics helper is initialised, used for one open-app event and disposed at once,
        // since this activity finishes right after.
        ExternalApis.getInstance().dispose(this);

        // The current intent is handed on; finish then removes the splash from the back stack.
        FastSplashScreen.openApp(this, getIntent());
        finish();
    }
}
