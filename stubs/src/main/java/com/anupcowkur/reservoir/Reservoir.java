// Stand-in for the Reservoir library (com.anupcowkur.reservoir): a small disk cache of objects as Gson JSON, one file per key.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes and reads run one at a time on a single background thread, and the callbacks are posted
 * to the main thread. Files are evicted here by write time, so reading an entry does not keep it
 * in the cache, unlike the library's DiskLruCache, which evicts the least recently used entry.
 */
public class Reservoir {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Gson gson = new Gson();
    private static File folder;
    private static long size;

    /** Makes the cache folder; its files are kept within size bytes. */
    public static void init(Context context, long size) throws IOException {
        File dir = new File(context.getCacheDir(), "reservoir");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        folder = dir;
        Reservoir.size = size;
    }

    public static void putAsync(final String key, final Object object, final ReservoirPutCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            try {
                File file = fileFor(key);
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                    gson.toJson(object, out);
                }
                dropOldest(file);
                main.post(callback::onSuccess);
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }

    public static <T> void getAsync(final String key, final Type typeOfT, final ReservoirGetCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            try {
                File file = fileFor(key);
                if (!file.isFile()) {
                    throw new FileNotFoundException("No cache entry for " + key);
                }
                final T result;
                try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    result = gson.fromJson(in, typeOfT);
                }
                main.post(() -> callback.onSuccess(result));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }

    /** The file name is the hex of the key's UTF-8 bytes. */
    private static File fileFor(String key) throws IOException {
        if (folder == null) {
            throw new IOException("Reservoir.init was not called");
        }
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes("UTF-8")) {
            name.append(String.format("%02x", b));
        }
        return new File(folder, name.toString());
    }

    /** Deletes the oldest files, except the one just written, until the folder fits in size. */
    private static void dropOldest(File written) {
        File[] files = folder.listFiles();
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (total <= size) {
                break;
            }
            if (!f.equals(written)) {
                total -= f.length();
                f.delete();
            }
        }
    }
}
