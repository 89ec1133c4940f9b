package br.com.mibevel.service;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.request.StringRequest;

import java.util.Map;

/**
 * String request that also hands the response headers of a successful answer to a HeaderListener,
 * on the main thread, just before the body reaches the Response.Listener.
 */
public class StringRequestWithHeader extends StringRequest {

    private final HeaderListener headerListener;
    private Map<String, String> responseHeaders;

    public StringRequestWithHeader(int method, String url, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, HeaderListener headerListener) {
        super(method, url, listener, errorListener);
        this.headerListener = headerListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs on the queue's thread; the headers are kept and delivered with the body.
        responseHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        if (headerListener != null) {
            headerListener.responseHeaders(responseHeaders);
        }
        super.deliverResponse(response);
    }

    public interface HeaderListener {
        void responseHeaders(Map<String, String> headers);
    }
}
