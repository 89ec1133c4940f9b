/*
 * Sets up process-wide services when the app starts: it keeps a static reference to itself,
 * installs a Picasso singleton that downloads through OkHttp, and loads an optional lifecycle hook
 * from the DATAMI module, then forwards onCreate and onTerminate to it. It also owns one lazily
 * created Volley RequestQueue that other code reaches through getInstance to enqueue and cancel
 * tagged requests.
 */
package br.com.mibevel.service;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.service.controller.ApplicationLifeCycle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class MibevelApplication extends MultiDexApplication {

    public static final String TAG = MibevelApplication.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static MibevelApplication mInstance;
    private RequestQueue mRequestQueue;
    /**
     * Filled by loadApplicationLifeCycleFromModule, which runs before the loop that calls each
     * onCreate.
     */
    private List<ApplicationLifeCycle> cycles = new ArrayList<>();

    public static synchronized MibevelApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        OkHttpClient client = new OkHttpClient.Builder().build();
        // Picasso accepts a singleton only once and before its first use, so it is installed at
        // startup.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build());

        loadApplicationLifeCycleFromModule(ModuleName.DATAMI);

        for (ApplicationLifeCycle cycle : cycles) {
            cycle.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ApplicationLifeCycle cycle : cycles) {
            cycle.onTerminate();
        }
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context; later calls reuse the same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, boolean shouldCache) {
        req.setShouldCache(shouldCache);
        // A null or empty tag falls back to TAG, so such requests are cancelled by the no-argument
        // cancelPendingRequests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        addToRequestQueue(req, tag, false);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        // Cancelling before any request was queued does nothing and does not create the queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    private void loadApplicationLifeCycleFromModule(ModuleName module) {
        Object appLC = Controller.createObjectJava(module, "CreateApplicationLifeCycle");
        // A missing object, or one of another type, is ignored and leaves cycles empty.
        if (appLC == null) return;
        if (appLC instanceof ApplicationLifeCycle) cycles.add((ApplicationLifeCycle) appLC);
    }
}
