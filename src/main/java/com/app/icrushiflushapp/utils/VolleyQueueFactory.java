/*
 * Builds and starts a Volley request queue whose responses are cached on disk in a photos
 * subfolder of the app's cache directory.
 */
package com.app.icrushiflushapp.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class VolleyQueueFactory {

    public static RequestQueue createRequestQueue(Context context) {

        String CACHE_DIR = "photos";
        File file = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        if(null == file) {
            file = context.getCacheDir();
        }
        File cacheDir = new File(file, CACHE_DIR);
        cacheDir.mkdirs();
        HurlStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        // The cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes.
        DiskBasedCache cache = new DiskBasedCache(cacheDir, 5 * 1024 * 1024);

        RequestQueue queue = new RequestQueue(cache, network);
        // Starting launches the dispatcher threads; without it, added requests are never
        // processed.
        queue.start();

        return queue;
    }
}
