/*
 * Holds the shared state for ImageLoadTask: a memory cache of up to 24 bitmaps keyed by URL, since
 * LruCache counts entries by default; a two-thread pool for downloads; and a main-looper handler
 * that posts results back to the UI thread.
 */
package app.catalog;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    public static final HashSet<String> allowedHosts = new HashSet<>(Arrays.asList(
            "whatsapp.net", "allgrupos.com.br", "linksgruposwhats.com", "meugrupo.online", "catalog.example"));
    public final LruCache<String, Bitmap> memoryCache = new LruCache<>(24);
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
}
