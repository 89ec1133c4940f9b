package br.com.mibevel.service;

import br.com.mibevel.provider.model.MibevelError;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.Map;
import java.util.UUID;

/**
 * GET of a full URL with the given headers that also reports its progress. The queue hands over
 * the whole body at once, so progress is reported as 100 when the answer arrives.
 */
public class ServiceWithProgress {

    /**
     * Returns the tag the request is queued under, so the caller can cancel it through
     * MibevelApplication.cancelPendingRequests(tag).
     */
    public static String get(String fullUrl, final Map<String, String> params, final ServiceCallback serviceCallback,
                             final ServiceProgressCallback progressCallback, final ServiceCallback.HeaderCallback headerCallback) {
        String tag = UUID.randomUUID().toString();

        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.GET, fullUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressCallback != null) {
                    progressCallback.onProgress(100);
                }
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
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        MibevelApplication.getInstance().addToRequestQueue(request, tag);
        return tag;
    }
}
