/*
 * Sends HTTP requests through the application's Volley queue, attaching store headers read from
 * MibevelServiceConfig and reporting results to a ServiceCallback. The GET, POST, PUT and DELETE
 * overloads end in the private request method, which builds a StringRequestWithHeader with the
 * given headers, an optional UTF-8 body, a 30-second timeout and no retries, then queues it under
 * the tag json_obj_req. uploadImage sends one file as a multipart request with the same headers
 * and reports upload percentage. Both error listeners pass Volley failures through handleError
 * before calling returnError.
 */
package br.com.mibevel.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Thin wrapper over Volley that adds the store headers and turns every failure into a MibevelError
 * for the callback.
 */
public class Service {

    private static final String TAG = "Service";

    /**
     * Created lazily by getInstance; the class holds no other per-instance state.
     */
    private static Service instance;
    /**
     * Tag for every request built by request; the no-argument cancelPendingRequests cancels only
     * the application TAG, so these must be cancelled by this tag value.
     */
    private static final String tag_request = "json_obj_req";

    /**
     * Default target of the three-argument uploadImage.
     */
    private static final String uploadImageUrl = "https://upload.store.example/image";

    private Service() {
    }

    public static Service getInstance() {
        if (Service.instance == null) {
            Service.instance = new Service();
        }
        return Service.instance;
    }

    /**
     * Built anew on each call, so changes in MibevelServiceConfig reach the next request. Device
     * type, device id, session key and app version are always put; scope, sales channel and the
     * telesales fields are added only when non-empty, so the server sees those keys absent rather
     * than blank.
     */
    public static HashMap<String, String> getHeader() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mibevel-device-type", "2");
        params.put("mibevel-device-id", MibevelServiceConfig.getDeviceId());
        params.put("SessionKey", MibevelServiceConfig.getSessionKey());
        params.put("mibevel-app-version", MibevelServiceConfig.getVersionName());

        if (!TextUtils.isEmpty(MibevelServiceConfig.getScope())) {
            params.put("mibevel-scope", MibevelServiceConfig.getScope());
        }

        if (MibevelServiceConfig.getSalesChannel() != null && !TextUtils.isEmpty(MibevelServiceConfig.getSalesChannel().getChannel())) {
            params.put("mibevel-saleschannel", MibevelServiceConfig.getSalesChannel().getChannel());
        }

        // Telesales credentials are optional; when present, email, password and utm are each
        // checked on their own, so any subset of them can be sent.
        if (MibevelServiceConfig.getInstance().getTeleSalesCredentials() != null) {
            if (!TextUtils.isEmpty(MibevelServiceConfig.getInstance().getTeleSalesCredentials().getEmail())) {
                params.put("mibevel-telesale-email", MibevelServiceConfig.getInstance().getTeleSalesCredentials().getEmail());
            }
            if (!TextUtils.isEmpty(MibevelServiceConfig.getInstance().getTeleSalesCredentials().getPassword())) {
                params.put("mibevel-telesale-password", MibevelServiceConfig.getInstance().getTeleSalesCredentials().getPassword());
            }
            if (!TextUtils.isEmpty(MibevelServiceConfig.getInstance().getTeleSalesCredentials().getUtm())) {
                params.put("mibevel-utm-source", MibevelServiceConfig.getInstance().getTeleSalesCredentials().getUtm());
            }
        }

        return params;
    }

    public void uploadImage(String imagePath, final ServiceCallback serviceCallback, final ServiceProgressCallback progressCallback) {
        uploadImage(uploadImageUrl, imagePath, serviceCallback, progressCallback);
    }

    public void uploadImage(String path,
                            String imagePath, final ServiceCallback serviceCallback, final ServiceProgressCallback progressCallback) {

        // The success listener strips every double quote from the body, so a response of
        // "\"a1.jpg\"" reaches returnSuccess as a1.jpg.
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                serviceCallback.returnSuccess(response.replaceAll("\"", ""));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MibevelError mibevelError = Service.handleError(error);
                serviceCallback.returnError(mibevelError);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so they reflect the config at
                // that moment.
                return Service.getHeader();
            }

            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                super.onProgress(transferredBytes, totalSize);
                // Whole-number percentage with truncation: 512 of 2048 bytes gives 51200 / 2048 =
                // 25.
                long porcentagem = (transferredBytes * 100) / totalSize;
                progressCallback.onProgress(porcentagem);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        String param = "image";
        // The file goes out under the multipart field name image.
        smr.addFile(param, imagePath);
        // 30-second timeout, zero retries and a backoff multiplier of 1, so a slow upload fails
        // once with a TimeoutError, which handleError maps to code -2.
        smr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Queued under the application TAG with caching off, unlike requests built by request,
        // which use json_obj_req.
        MibevelApplication.getInstance().addToRequestQueue(smr);
    }

    /**
     * The short overloads fill in Service.getHeader(), a null body and no header callback; passing
     * a custom header map replaces the store headers entirely rather than adding to them.
     */
    public void post(String path, ServiceCallback serviceCallback) {
        this.post(path, Service.getHeader(), null, serviceCallback, null);
    }

    public void post(String path, HashMap<String, String> hashMapHeaders, ServiceCallback serviceCallback) {
        this.post(path, hashMapHeaders, null, serviceCallback, null);
    }

    public void post(String path, String body, ServiceCallback serviceCallback) {
        this.post(path, Service.getHeader(), body, serviceCallback, null);
    }

    public void post(String path, HashMap<String, String> hashMapHeaders, String body, ServiceCallback serviceCallback) {
        this.post(path, hashMapHeaders, body, serviceCallback, null);
    }

    public void post(String path, String body, ServiceCallback serviceCallback, ServiceCallback.HeaderCallback headerCallback) {
        this.post(path, Service.getHeader(), body, serviceCallback, headerCallback);
    }

    public void post(String path, HashMap<String, String> hashMapHeaders, String body, ServiceCallback serviceCallback, ServiceCallback.HeaderCallback headerCallback) {
        this.request(Request.Method.POST, path, hashMapHeaders, body, serviceCallback, headerCallback);
    }

    public void get(String path, ServiceCallback serviceCallback) {
        this.get(path, Service.getHeader(), serviceCallback);
    }

    public void get(String path, HashMap<String, String> hashMapHeaders, ServiceCallback serviceCallback) {
        this.request(Request.Method.GET, path, hashMapHeaders, null, serviceCallback, null);
    }

    public void get(String path, HashMap<String, String> hashMapHeaders, ServiceCallback serviceCallback, ServiceCallback.HeaderCallback headerCallback) {
        this.request(Request.Method.GET, path, hashMapHeaders, null, serviceCallback, headerCallback);
    }

    public void put(String path, ServiceCallback serviceCallback) {
        this.request(Request.Method.PUT, path, Service.getHeader(), null, serviceCallback, null);
    }

    public void delete(String path, ServiceCallback serviceCallback) {
        this.request(Request.Method.DELETE, path, Service.getHeader(), null, serviceCallback, null);
    }

    /**
     * This GET variant skips request and delegates to ServiceWithProgress, returning whatever
     * string that call returns.
     */
    public String get(String fullUrl, Map<String, String> params,
                      final ServiceCallback serviceCallback, ServiceProgressCallback progressCallback) {
        return ServiceWithProgress.get(fullUrl, params, serviceCallback, progressCallback, null);
    }

    private void request(int methodCode, @NonNull String fullUrl, @NonNull final HashMap<String, String> params, @Nullable final String body,
                         @NonNull final ServiceCallback serviceCallback, @Nullable final ServiceCallback.HeaderCallback headerCallback) {
        // Response headers arrive through HeaderListener and are passed on only when both the map
        // and headerCallback are non-null, so callers without a header callback just get the body.
        StringRequestWithHeader jsonObjectRequestWithHeader = new StringRequestWithHeader(methodCode, fullUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                serviceCallback.returnSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MibevelError mibevelError = Service.handleError(error);
                serviceCallback.returnError(mibevelError);
            }
        }, new StringRequestWithHeader.HeaderListener() {
            @Override
            public void responseHeaders(Map<String, String> map) {
                if (map != null && headerCallback != null) {
                    headerCallback.returnHeader(map);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's map is sent as given, with no store headers merged in.
                return params;
            }

            @Override
            public byte[] getBody() {
                // A null body means Volley sends no request body, which is how GET, PUT and DELETE
                // go out here.
                if (body == null) {
                    return null;
                }
                try {
                    // Every Java platform must support UTF-8, so the catch branch is not expected
                    // to run.
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Same policy as uploadImage: 30-second timeout and no retries.
        jsonObjectRequestWithHeader.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // The two-argument addToRequestQueue passes shouldCache false, so Volley never answers
        // these from its cache.
        MibevelApplication.getInstance().addToRequestQueue(jsonObjectRequestWithHeader, tag_request);
    }

    /**
     * Maps Volley method constants to names; any other code, say 7, yields UNKNOWN #7.
     */
    public static String methodToString(int methodCode) {
        if (methodCode == Request.Method.GET) {
            return "GET";
        } else if (methodCode == Request.Method.POST) {
            return "POST";
        } else if (methodCode == Request.Method.PUT) {
            return "PUT";
        } else if (methodCode == Request.Method.DELETE) {
            return "DELETE";
        } else {
            return "UNKNOWN #" + methodCode;
        }
    }

    /**
     * Worked cases: a TimeoutError gives a fresh MibevelError with only code -2 set; a 404 whose
     * body is a MibevelError in JSON gives that parsed object with httpCode 404; a 500 with an
     * HTML body fails to parse, so it gets code -1, the Volley message and httpCode 500.
     */
    public static MibevelError handleError(VolleyError error) {
        MibevelError mibevelError = new MibevelError();

        // No connection, network failures and timeouts all map to code -2. Other failures get -1
        // unless the server body parses into a MibevelError.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            mibevelError.setCode(-2);

        } else if (error instanceof TimeoutError) {
            mibevelError.setCode(-2);

        } else {
            if (error.networkResponse != null) {
                // Decoded with the platform default charset.
                String responseData = new String(error.networkResponse.data);

                try {
                    Gson gson = new Gson();
                    // Fields come from the body as parsed; only httpCode is set on top of them.
                    mibevelError = gson.fromJson(responseData, MibevelError.class);
                    // When fromJson returns null this call throws NullPointerException, which
                    // sends control to the catch branch.
                    mibevelError.setHttpCode(error.networkResponse.statusCode);
                } catch (Exception e) {
                    // Gson yields null for an empty body
                    if (mibevelError == null) {
                        mibevelError = new MibevelError();
                    }
                    mibevelError.setMessage(error.getMessage());
                    mibevelError.setCode(-1);
                    mibevelError.setHttpCode(error.networkResponse.statusCode);
                }
            } else {
                // Failures with no HTTP response and none of the types above keep only the Volley
                // message and code -1.
                mibevelError.setMessage(error.getMessage());
                mibevelError.setCode(-1);
            }
        }

        return mibevelError;
    }
}
