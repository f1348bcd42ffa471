// Stands in for Reservoir (com.anupcowkur:reservoir, a disk cache not served here): Gson JSON, one file per key; written from the app's calls.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

public class Reservoir {
    private static final String TAG = "Reservoir";
    private static File cacheDir;
    private static long maxSize;

    public static synchronized void init(Context context, long size) throws IOException {
        File dir = new File(context.getCacheDir(), "reservoir");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
        cacheDir = dir;
        maxSize = size;
    }

    public static synchronized boolean contains(String key) throws IOException {
        return fileFor(key).exists();
    }

    public static synchronized <T> T get(String key, Class<T> classOfT) throws IOException {
        File file = fileFor(key);
        if (!file.exists()) {
            throw new IOException("Nothing stored for " + key);
        }
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return new Gson().fromJson(reader, classOfT);
        } finally {
            reader.close();
        }
    }

    public static void putAsync(final String key, final Object object, final ReservoirPutCallback callback) {
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    put(key, object);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (callback == null) {
                    if (e != null) Log.e(TAG, "Could not store " + key, e);
                } else if (e == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(e);
                }
            }
        }.execute();
    }

    public static synchronized void clear() throws IOException {
        File[] files = dir().listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.delete()) {
                throw new IOException("Could not delete " + file);
            }
        }
    }

    /**
     * Private here, whereas the library's put is public, so in this stub only putAsync can store a
     * value.
     */
    private static synchronized void put(String key, Object object) throws IOException {
        byte[] json = new Gson().toJson(object).getBytes("UTF-8");
        if (json.length > maxSize) {
            throw new IOException("Value for " + key + " is larger than the cache");
        }
        File file = fileFor(key);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(json);
        } finally {
            out.close();
        }
        evictOldest(file);
    }

    // Deletes the least recently written files until the folder fits in the size given to init.
    private static void evictOldest(File keep) {
        // A get never updates lastModified, so a value that is read often is still dropped first,
        // unlike the library's least-recently-used disk cache.
        File[] files = cacheDir.listFiles();
        long total = 0;
        for (File file : files) total += file.length();
        while (total > maxSize) {
            File oldest = null;
            for (File file : files) {
                if (file.exists() && !file.equals(keep) && (oldest == null || file.lastModified() < oldest.lastModified())) {
                    oldest = file;
                }
            }
            if (oldest == null) return;
            total -= oldest.length();
            oldest.delete();
        }
    }

    private static File fileFor(String key) throws IOException {
        return new File(dir(), URLEncoder.encode(key, "UTF-8"));
    }

    private static File dir() throws IOException {
        if (cacheDir == null) {
            throw new IOException("Reservoir.init has not been called");
        }
        return cacheDir;
    }
}
