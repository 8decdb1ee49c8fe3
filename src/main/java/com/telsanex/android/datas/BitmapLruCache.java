package com.telsanex.android.datas;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap LRU cache.
 */
public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * Creates a default cache with a default size.
     */
    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    /**
     * Creates a cache with a given maximum size in kB.
     *
     * @param sizeInKiloBytes Cache size in kB.
     */
    public BitmapLruCache(final int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * Get a default cache size based on the max available memory.
     *
     * @return Returns the cache size in kB.
     */
    public static int getDefaultCacheSize() {
        // Dividing by 1024 before the int cast keeps the value in range; e.g. a 256 MB heap gives
        // 262144 kB, so the cache gets 32768 kB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(final String key, final Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    /**
     * Sizes are in kB, matching the unit given to the constructor; e.g. 400 row bytes x 100 rows =
     * 40000 bytes gives 39 kB. Integer division rounds down, so bitmaps under 1 kB count as 0.
     */
    protected int sizeOfBitmap(final String key, final Bitmap value) {
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

    @Override
    public Bitmap getBitmap(final String url) {
        return get(url);
    }

    @Override
    public void putBitmap(final String url, final Bitmap bitmap) {
        put(url, bitmap);
    }

}
