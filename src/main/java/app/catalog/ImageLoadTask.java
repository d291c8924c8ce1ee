/*
 * Each image load uses two instances in turn. The mode-0 task runs on the ImageLoader's executor:
 * it downloads and decodes the bitmap, stores it in the loader's memory cache under its URL, and
 * posts a mode-1 task through mainHandler with the same view and callback. The mode-1 task then
 * sets the bitmap on the view on the main thread. Any failure ends silently, with nothing cached
 * or posted.
 */
package app.catalog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

// Modo 0: baixa uma imagem fora da thread principal e a guarda no cache.
// Modo 1: aplica o bitmap na view pela thread principal e chama o callback.
public final class ImageLoadTask implements Runnable {
    /**
     * Fixed by the constructor: 0 for the loader constructor, 1 for the bitmap constructor.
     */
    public final int mode;
    // ImageLoader no modo 0, Bitmap no modo 1.
    public final Object payload;
    public final String src;
    public final CircleImageView view;
    public final ImageLoadedCallback callback;

    public ImageLoadTask(ImageLoader loader, String src, CircleImageView view, ImageLoadedCallback callback) {
        mode = 0;
        this.payload = loader;
        this.src = src;
        this.view = view;
        this.callback = callback;
    }

    public ImageLoadTask(String src, CircleImageView view, Bitmap bitmap, ImageLoadedCallback callback) {
        mode = 1;
        this.src = src;
        this.view = view;
        this.payload = bitmap;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ImageLoader loader = (ImageLoader) payload;
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    // Redirects are followed, and waits are capped at 6 s to connect and 8 s for
                    // each read.
                    connection = (HttpURLConnection) new URL(src).openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(8000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("User-Agent", "VitrineSocial-Android/1.0");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String contentType = connection.getContentType();
                        // A response without an image content type is dropped; returning here
                        // still runs the finally block, which disconnects.
                        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("image/")) return;
                        try (InputStream input = connection.getInputStream();
                             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                            byte[] buffer = new byte[8192];
                            int total = 0;
                            int read;
                            while ((read = input.read(buffer)) >= 0) {
                                total += read;
                                // A body over 2,000,000 bytes is abandoned partway, so large
                                // images are never decoded or cached.
                                if (total > 2_000_000) return;
                                output.write(buffer, 0, read);
                            }
                            byte[] data = output.toByteArray();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which
                            // halves bitmap memory.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            // decodeByteArray returns null for data it cannot decode, and that
                            // skips the caching below.
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    if (connection != null) connection.disconnect();
                }
                if (bitmap != null) {
                    // The bitmap is cached under its URL even when the view has since been tagged
                    // with another URL.
                    loader.memoryCache.put(src, bitmap);
                    loader.mainHandler.post(new ImageLoadTask(src, this.view, bitmap, this.callback));
                }
                return;
            }
            default: {
                // Só aplica se a view ainda estiver marcada com esta URL.
                if (src.equals(view.getTag())) {
                    // If the tag changed during the download, the view keeps its current image and
                    // the callback is not run.
                    view.setImageBitmap((Bitmap) payload);
                    callback.run();
                }
                return;
            }
        }
    }
}
