// Stand-in for the VolleyPlus library (com.android.volley): a multipart/form-data POST that uploads files.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each added file is sent as one part. The Content-Type header always carries the multipart
 * boundary, since the body cannot be read without it.
 */
public class SimpleMultiPartRequest extends StringRequest {

    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Map<String, String> files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
    }

    /**
     * Only files can be added: this stub has no addStringParam, which VolleyPlus multipart
     * requests offer for plain text fields, so every part written is a file.
     */
    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    /** Called on the main thread while the body is written; totalSize is the whole body's length. */
    public void onProgress(long transferredBytes, long totalSize) {
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        Map<String, byte[]> partHeads = new LinkedHashMap<>();
        long totalSize = 0;
        for (Map.Entry<String, String> file : files.entrySet()) {
            String fileName = new File(file.getValue()).getName();
            String type = URLConnection.guessContentTypeFromName(fileName);
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n"
                    + "\r\n").getBytes(StandardCharsets.UTF_8);
            partHeads.put(file.getKey(), head);
            totalSize += head.length + new File(file.getValue()).length() + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        totalSize += end.length;

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(totalSize);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        long transferred = 0;
        OutputStream out = connection.getOutputStream();
        try {
            for (Map.Entry<String, String> file : files.entrySet()) {
                byte[] head = partHeads.get(file.getKey());
                out.write(head);
                transferred += head.length;
                InputStream in = new FileInputStream(file.getValue());
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        transferred += count;
                        postProgress(mainHandler, transferred, totalSize);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                transferred += 2;
            }
            out.write(end);
            transferred += end.length;
            postProgress(mainHandler, transferred, totalSize);
        } finally {
            out.close();
        }
    }

    private void postProgress(Handler mainHandler, final long transferred, final long totalSize) {
        mainHandler.post(() -> {
            if (!isCanceled()) {
                onProgress(transferred, totalSize);
            }
        });
    }
}
