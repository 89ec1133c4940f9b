/*
 * Fetches the magazine list, one magazine, a magazine's pages and a magazine's related magazines
 * from a REST service with Volley, and parses the JSON with Gson. The list, pages and related
 * calls also keep results in the Reservoir cache. Each public request overload picks whether the
 * cache or the network goes first; the other source is tried once as a fallback, and the result
 * reaches the caller's listener interface. All requests share one lazily created Volley queue.
 * showMessage shows error text in a Snackbar, or in a Toast when there is no view, and a shared
 * static flag keeps a new Snackbar from opening while one is still attached.
 */
package br.com.mibevel.store.polishop.magazine.classes;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.com.mibevel.service.MibevelApplication;
import br.com.mibevel.store.R;
import br.com.mibevel.store.polishop.magazine.model.Magazine;
import br.com.mibevel.store.polishop.magazine.model.MagazinePage;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {

    public static final String TAG = "REVISTA_APP";

    private static final String URL_MAIN = "http://magazine-api.example/api/v1";
    private static final String URL_MAGAZINES = URL_MAIN + "/ws_magazines";
    /**
     * The path is fixed after ws_magazines and the id is appended directly, so
     * requestSingleMagazine(7, l) asks for ".../ws_magazines/1/7".
     */
    private static final String URL_SINGLE_MAGAZINE = URL_MAIN + "/ws_magazines/1/";
    private static final String URL_MAGAZINES_PAGES = URL_MAIN + "/ws_magazine_pages/magazine/";
    private static final String URL_MAGAZINES_RELATED = URL_MAIN + "/ws_related_magazines/";

    /**
     * The list uses a single entry, while the pages and related keys get an id appended so each
     * magazine has its own entry; for example, MAGAZINE_PAGES_CACHE with id 12 is stored as
     * "MAGAZINE_PAGES_CACHE12".
     */
    private static final String MAGAZINE_LIST_CACHE = "MAGAZINE_LIST_CACHE";
    private static final String MAGAZINE_PAGES_CACHE = "MAGAZINE_PAGES_CACHE";
    private static final String MAGAZINE_RELATED_CACHE = "MAGAZINE_RELATED_CACHE";

    /**
     * The application instance is taken once at class load and used for the queue, string
     * resources and Toasts.
     */
    private static final Context context = MibevelApplication.getInstance();

    /**
     * Shared by every showMessage call: it is false while a Snackbar from this class is attached,
     * so later messages are dropped instead of stacked.
     */
    private static boolean canDisplaySnackbar = true;

    private static RequestQueue requestQueue;

    /**
     * Creates the queue on first use and then reuses it for every request; synchronized so two
     * threads cannot each create one.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }

    public interface RequestMagazinesListener {
        void onSuccess(ArrayList<Magazine> list);

        void onFail(String error);
    }

    /**
     * If tryAlternative is true, the cache is read first and the network is used only if the cache
     * read fails; if false, the order is reversed. The fallback call always passes false, so there
     * are at most two attempts and no loop.
     */
    public static void request(RequestMagazinesListener listener, boolean tryAlternative) {
        if (tryAlternative) requestFromCache(listener, true);
        else requestFromRemote(listener, true);
    }

    private static void requestFromRemote(final RequestMagazinesListener listener, final boolean tryAlternative) {

        StringRequest request = new StringRequest(Request.Method.GET, URL_MAGAZINES,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       try {
                           // The body must be an array whose first object holds the list under
                           // "magazine"; an empty array or a missing key throws a JSONException,
                           // which is caught below.
                           JSONArray jsonArray = new JSONArray(response);
                           JSONObject jsonObjectMagazines = jsonArray.getJSONObject(0);
                           String magazineJsonStr = jsonObjectMagazines.get("magazine").toString();
                           Type magazinesType = new TypeToken<ArrayList<Magazine>>() {}.getType();
                           ArrayList<Magazine> magazines = new Gson().fromJson(magazineJsonStr, magazinesType);

                           // Fills date_range before the list is cached and delivered. A null or
                           // malformed date throws NullPointerException or
                           // ArrayIndexOutOfBoundsException, which the catch below treats like a
                           // parse error.
                           populateDateRange(magazines);

                           // The cache write runs asynchronously and is not awaited, so the
                           // listener gets the fresh list straight away; a failed write is
                           // reported separately through onFail.
                           Reservoir.putAsync(MAGAZINE_LIST_CACHE, magazines, new ReservoirPutCallback() {
                               @Override
                               public void onSuccess() {
                                   Log.i(TAG, "Cache success");
                               }

                               @Override
                               public void onFailure(Exception e) {
                                   e.printStackTrace();
                                   String message = e.getMessage();
                                   if (message == null) message = "";
                                   listener.onFail(message);
                               }
                           });

                           listener.onSuccess(magazines);

                       } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
                           // The cache is tried only when this call was the first attempt; on a
                           // fallback attempt the caller gets onFail with an empty string.
                           e.printStackTrace();
                           if (tryAlternative) requestFromCache(listener, false);
                           else listener.onFail("");
                       }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Either a server-supplied "message" (which can be null) or "Unknown error" is
                // returned.
                String message = showError(error);

                if (tryAlternative) requestFromCache(listener, false);
                else listener.onFail(message);
            }
        }
        );
        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * On a failed read, this either makes the single network attempt or, as the fallback, ends
     * with onFail("").
     */
    private static void requestFromCache(final RequestMagazinesListener listener, final boolean tryAlternative) {

        Type type = new TypeToken<ArrayList<Magazine>>() {}.getType();
        Reservoir.getAsync(MAGAZINE_LIST_CACHE, type, new ReservoirGetCallback<ArrayList<Magazine>>() {
            @Override
            public void onSuccess(ArrayList<Magazine> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {

                if (tryAlternative) requestFromRemote(listener, false);
                else {
                    listener.onFail("");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the network only, with no cache and no fallback. The first element of the "magazine"
     * array gets its date_range and is delivered. An empty array throws
     * ArrayIndexOutOfBoundsException at [0], which is reported as onFail("").
     */
    public static void requestSingleMagazine(int id, final RequestSingleMagazineListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, URL_SINGLE_MAGAZINE+id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObjectMagazines = jsonArray.getJSONObject(0);
                            String magazineJsonStr = jsonObjectMagazines.get("magazine").toString();
                            Magazine magazine = new Gson().fromJson(magazineJsonStr, Magazine[].class)[0];
                            applyDateRange(magazine);
                            listener.onSuccess(magazine);

                        } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            listener.onFail("");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = showError(error);
                listener.onFail(message);
            }
        }
        );
        RequestQueue queue = getRequestQueue();
        queue.add(request);

    }

    public interface RequestSingleMagazineListener {
        void onSuccess(Magazine magazine);
        void onFail(String error);
    }

    private static void populateDateRange(ArrayList<Magazine> magazines) {
        for (Magazine magazine : magazines) applyDateRange(magazine);
    }

    /**
     * Turns start_date and end_date into "dd/mm/yyyy - dd/mm/yyyy". The text before "T" is split
     * on "-" into year, month and day, so "YYYY-MM-DDThh:mm" gives ["YYYY","MM","DD"] and then
     * "DD/MM/YYYY". A null date, or one with fewer than three dash parts, throws to the caller.
     */
    private static void applyDateRange(Magazine magazine) {
        String startDate = magazine.start_date;
        String endDate = magazine.end_date;

        String d1, d2, m1, m2, y1, y2;

        // When there is no "T", split returns the whole string, so a plain date without a time
        // part also works.
        String[] start = startDate.split("T")[0].split("-");

        y1 = start[0];
        m1 = start[1];
        d1 = start[2];

        String[] end = endDate.split("T")[0].split("-");

        y2 = end[0];
        m2 = end[1];
        d2 = end[2];

        magazine.date_range = d1+"/"+m1+"/"+y1+" - "+d2+"/"+m2+"/"+y2;

    }

    public interface RequestMagazinePagesListener {
        void onSuccess(ArrayList<MagazinePage> list);

        void onFail(String error);
    }

    /**
     * Works like the list overload, but the cache entry and the URL are both keyed by magWpId.
     */
    public static void request(final int magWpId, RequestMagazinePagesListener listener, boolean tryAlternative) {

        if (tryAlternative) requestFromCache(magWpId, listener, true);
        else requestFromRemote(magWpId, listener, true);
    }

    private static void requestFromRemote(final int magWpId, final RequestMagazinePagesListener listener, final boolean tryAlternative) {

        StringRequest request = new StringRequest(Request.Method.GET, URL_MAGAZINES_PAGES + magWpId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObjectMagazine = jsonArray.getJSONObject(0);
                            // Pages come from the "magazine_page" array inside the first object of
                            // the response.
                            String magazinePageJsonStr = jsonObjectMagazine.get("magazine_page").toString();
                            ArrayList<MagazinePage> magazinePages = (ArrayList<MagazinePage>)
                                    new Gson().fromJson(magazinePageJsonStr, new TypeToken<ArrayList<MagazinePage>>() {}.getType());


                            // Stored per magazine so that pages for different ids do not overwrite
                            // each other.
                            Reservoir.putAsync(MAGAZINE_PAGES_CACHE + magWpId, magazinePages, new ReservoirPutCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i(TAG, "Cache success");
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    e.printStackTrace();
                                    String message = e.getMessage();
                                    if (message == null) message = "";
                                    listener.onFail(message);
                                }
                            });

                            listener.onSuccess(magazinePages);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (tryAlternative) requestFromCache(magWpId, listener, false);
                            else listener.onFail("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = showError(error);

                if (tryAlternative) requestFromCache(magWpId, listener, false);
                else listener.onFail(message);
            }
        }
        );

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    private static void requestFromCache(final int magWpId, final RequestMagazinePagesListener listener, final boolean tryAlternative) {

        Type type = new TypeToken<ArrayList<MagazinePage>>() {}.getType();
        Reservoir.getAsync(MAGAZINE_PAGES_CACHE + magWpId, type, new ReservoirGetCallback<ArrayList<MagazinePage>>() {
            @Override
            public void onSuccess(ArrayList<MagazinePage> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {

                if (tryAlternative) requestFromRemote(magWpId, listener, false);
                else {
                    listener.onFail("");
                    e.printStackTrace();
                }
            }
        });
    }

    public interface RequestMagazineRelatedListener {
        void onSuccess(ArrayList<Magazine> list);
        void onFail(String error);
        void onEmpty();
    }

    /**
     * Works like the other overloads, but the cache entry and the URL are keyed by itemId.
     */
    public static void request(int itemId, RequestMagazineRelatedListener listener, boolean tryAlternative) {

        if (tryAlternative) requestFromCache(itemId, listener, true);
        else requestFromRemote(itemId, listener, true);

    }

    private static void requestFromRemote(final int itemId, final RequestMagazineRelatedListener listener, final boolean tryAlternative) {
        StringRequest request = new StringRequest(Request.Method.GET, URL_MAGAZINES_RELATED+itemId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObjectProducts = jsonArray.getJSONObject(0);
                            // The related list is read from "related_magazines" in the first
                            // object of the response.
                            String relatedJsonStr = jsonObjectProducts.get("related_magazines").toString();
                            ArrayList<Magazine> magazines = (ArrayList<Magazine>) new Gson().fromJson(relatedJsonStr,
                                    new TypeToken<ArrayList<Magazine>>() {}.getType());

                            // An empty related list is not cached and is not passed to onSuccess;
                            // the caller gets onEmpty. A list read from the cache always goes to
                            // onSuccess.
                            if (magazines.size() == 0) listener.onEmpty();
                            else {
                                Reservoir.putAsync(MAGAZINE_RELATED_CACHE + itemId, magazines, new ReservoirPutCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.i(TAG, "Cache success");
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        e.printStackTrace();
                                        String message = e.getMessage();
                                        if (message == null) message = "";
                                        listener.onFail(message);
                                    }
                                });

                                listener.onSuccess(magazines);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (tryAlternative) requestFromCache(itemId, listener, false);
                            else listener.onFail("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = showError(error);

                if (tryAlternative) requestFromCache(itemId, listener, false);
                else listener.onFail(message);
            }
        }
        );

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    private static void requestFromCache(final int itemId, final RequestMagazineRelatedListener listener, final boolean tryAlternative) {

        Type type = new TypeToken<ArrayList<Magazine>>() {}.getType();
        Reservoir.getAsync(MAGAZINE_RELATED_CACHE + itemId, type, new ReservoirGetCallback<ArrayList<Magazine>>() {
            @Override
            public void onSuccess(ArrayList<Magazine> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {

                if (tryAlternative) requestFromRemote(itemId, listener, false);
                else {
                    listener.onFail("");
                    e.printStackTrace();
                }
            }
        });
    }

    // Returns the server's "message" field (may be null), or a generic text when there is no response body
    private static String showError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            // The body bytes are decoded with the platform default charset before looking for the
            // message field.
            String errorString = trimMessage(new String(networkResponse.data), "message");

            if (errorString != null) {
                Log.e(TAG, errorString);
            }
            return errorString;
        }
        return "Unknown error";
    }

    /**
     * Returns the string under key in a JSON object, or null on any failure, such as a body that
     * is not a JSON object or a missing key.
     */
    private static String trimMessage(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            return object.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The default action only re-enables the flag, so tapping it just closes the Snackbar.
     */
    public static void showMessage(View view, String msg) {

        API.showMessage(view, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canDisplaySnackbar = true;
            }
        });
    }

    public static void showMessage(View view, String msg, final View.OnClickListener listener) {

        // A null or empty message is replaced with the unknown_error resource text.
        if (msg == null || msg.isEmpty())
            msg = context.getString(R.string.unknown_error);

        // While the flag is false, the call does nothing at all, not even the Toast.
        if(canDisplaySnackbar){
            if(view != null){
                // An indefinite Snackbar stays until its action is tapped or it is dismissed some
                // other way.
                Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.try_again, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onClick(v);
                                canDisplaySnackbar = true;
                            }
                        })
                        .setActionTextColor(Color.WHITE);

                // The flag follows the Snackbar's attach state: it turns false on attach and true
                // again 1000 ms after detach, which leaves a short gap before the next message can
                // appear.
                snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        canDisplaySnackbar = false;
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canDisplaySnackbar = true;
                            }
                        }, 1000);
                    }
                });

                snackbar.show();

            }else{
                // With no view to anchor a Snackbar, a long Toast on the application context is
                // shown instead, and the flag is left as it is.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
