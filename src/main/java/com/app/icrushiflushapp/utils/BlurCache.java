/*
 * Process-wide static LRU cache, created lazily; every method holds the class lock, so calls from
 * different threads do not interleave.
 */
package com.app.icrushiflushapp.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory cache of blurred backgrounds, keyed by image file name. It holds at most an eighth of
 * the app's memory, measured in kilobytes.
 */
public class BlurCache {

    private static LruCache<String, Bitmap> cache;

    public static synchronized void initCache() {
        if (cache == null) {
            // Both the limit and sizeOf are in kilobytes; with a 256 MB heap the limit is
            // 268435456 / 1024 / 8 = 32768 KB.
            int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            cache = new LruCache<String, Bitmap>(cacheSizeKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Integer division, so a bitmap under 1 KB counts as 0 and takes no room
                    // against the limit.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public static synchronized boolean hasBitmap(String key) {
        // Before the cache exists this returns false rather than failing; the get also marks a
        // found entry as recently used.
        return cache != null && cache.get(key) != null;
    }

    public static synchronized Bitmap loadBitmap(String key) {
        return cache == null ? null : cache.get(key);
    }

    public static synchronized void putBitmap(String key, Bitmap bitmap) {
        // The only call that creates the cache, so the first put works even if initCache() was
        // never called.
        initCache();
        cache.put(key, bitmap);
    }
}
