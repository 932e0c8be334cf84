/*
 * Holds decoded gallery drawables in one process-wide LruCache, which drops the least recently
 * used entries once their total size passes its limit. Callers ask loadDrawable first. On a miss
 * it starts the supplied ImageLoadTask, whose onPostExecute calls put, so the next request for the
 * same path is a hit.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 Per-process cache of decoded gallery images, keyed by asset path.
 *
 * The cache holds at most an eighth of the heap the process may use.
 */
public final class ImageLoader {
    private static ImageLoader instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader() {
        // The limit and the entry sizes are both in kilobytes. With a 256 MB heap the limit is
        // 262144 / 8 = 32768 KB, and a 1000×1000 bitmap at four bytes a pixel counts as 3906 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * @param context the caller's context; the cache needs none of it
     * @return the process's one loader
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     Returns the cached drawable for an asset, or starts the task that
     loads it and returns null.
     *
     * @param assetPath the asset's path, the cache key
     * @param task the task that loads that asset into its view
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    /**
     Caches a loaded drawable under its asset path.
     */
    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
