/*
 * Holds one request queue and one image loader for the whole process. getInstance builds both on
 * its first call, from the application context of the context passed in, and later calls return
 * that same object whatever context they pass. The image loader sends its requests through the
 * same queue and keeps bitmaps in a small in-memory cache.
 */
package com.tordalix.sincroguia.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and image loader, created on first use.
 */
public class VolleyS {

    private static VolleyS instance = null;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleyS(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache is not given a sizeOf here, so it counts entries: at most 20 bitmaps are
            // kept, keyed by the loader's cache key, and the least recently used one is dropped
            // first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static VolleyS getInstance(Context context) {
        if (instance == null)
            instance = new VolleyS(context.getApplicationContext());

        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
