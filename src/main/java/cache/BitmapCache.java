/*
 * Bitmap cache for Volley's ImageLoader, keyed by URL string, that evicts the least recently used
 * entries once a kilobyte budget is full.
 */
package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader: keeps the most recently used bitmaps within an
 * eighth of the heap, counted in kilobytes.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapCache() {
        // The budget is an eighth of the max heap in kilobytes; a 256 MB heap gives 262144 / 8 =
        // 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division, so a bitmap smaller than 1 KB counts as zero toward the budget.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
