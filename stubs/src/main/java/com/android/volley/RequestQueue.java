// Stand-in for the VolleyPlus library (com.android.volley): the queue that sends requests over HttpURLConnection.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each added request runs on a background thread; its listener (success or error) is called on the
 * main looper, unless the request was cancelled before that.
 */
public class RequestQueue {

    private final Set<Request<?>> currentRequests = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Daemon threads that end when idle, since callers may create a queue per request.
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Unlike Volley, where nothing is sent until start() runs the dispatchers, this queue sends
     * the request at once on its own pool thread, with no cache step and no cap of four network
     * threads.
     */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        executor.execute(() -> execute(request));
        return request;
    }

    /** Cancels every queued or in-flight request with this tag. */
    public void cancelAll(Object tag) {
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                // A null tag cancels nothing here, while Volley's cancelAll throws
                // IllegalArgumentException for a null tag.
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void execute(Request<T> request) {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            if (request.isCanceled()) {
                finish(request);
                return;
            }
            VolleyError error;
            try {
                NetworkResponse networkResponse = perform(request, retryPolicy.getCurrentTimeout());
                if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
                    deliver(request, request.parseNetworkResponse(networkResponse));
                } else {
                    // Every non-2xx status becomes a plain VolleyError with no retry, whereas
                    // Volley makes subclasses such as AuthFailureError or ServerError and retries
                    // 401 and 403.
                    deliver(request, Response.<T>error(new VolleyError(networkResponse)));
                }
                return;
            } catch (SocketTimeoutException e) {
                error = new TimeoutError(e);
            } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
                // These failures go through the retry policy below, unlike Volley, which by
                // default answers a lost connection with NoConnectionError at once.
                error = new NoConnectionError(e);
            } catch (IOException e) {
                error = new NetworkError(e);
            } catch (AuthFailureError e) {
                deliver(request, Response.<T>error(e));
                return;
            } catch (RuntimeException e) {
                deliver(request, Response.<T>error(new VolleyError(e)));
                return;
            }
            try {
                retryPolicy.retry(error);
            } catch (VolleyError e) {
                deliver(request, Response.<T>error(e));
                return;
            }
        }
    }

    private NetworkResponse perform(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod(methodName(request.getMethod()));
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // As on Android, a header whose value is null is not sent.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            request.writeBody(connection);

            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : connection.getHeaderFields().keySet()) {
                if (name != null) {
                    headers.put(name, connection.getHeaderField(name));
                }
            }
            return new NetworkResponse(statusCode, data, headers);
        } finally {
            connection.disconnect();
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            default:
                throw new IllegalStateException("Unknown request method " + method);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void finish(Request<?> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mainHandler.post(() -> {
            finish(request);
            if (request.isCanceled()) {
                return;
            }
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
        });
    }
}
