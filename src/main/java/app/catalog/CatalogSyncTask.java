/*
 * Runs one background refresh of the group catalog: download, cache, reload, then hand the result
 * to the UI thread. updateCatalog fetches the remote JSON and overwrites the cache file that
 * CatalogRepository.loadGroups reads first. After a successful download the reload therefore sees
 * the new data; otherwise it gets the previous cache or the bundled asset. The changed flag goes
 * to CatalogUpdateTask, which shows its notice only when it is true.
 */
package app.catalog;

import android.content.SharedPreferences;

import com.zenledor.cliente.MainActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

// Descarrega o catálogo remoto, grava-o em cache e devolve a lista atualizada à UI.
public final class CatalogSyncTask implements Runnable {
    public final CatalogRepository repository;
    public final SharedPreferences prefs;
    public final ActivityHolder holder;

    public CatalogSyncTask(CatalogRepository repository, SharedPreferences prefs, ActivityHolder holder) {
        this.repository = repository;
        this.prefs = prefs;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The download has to finish before loadGroups runs, so that the reload reads the freshly
        // written cache.
        boolean changed = updateCatalog(repository, prefs);
        List<Group> groups = repository.loadGroups();
        MainActivity activity = holder.activity;
        // Views may only be changed on the main thread, so the update is posted there together
        // with whether anything changed.
        activity.runOnUiThread(new CatalogUpdateTask(activity, groups, changed));
    }

    /**
     * Returns true only when a 200 response parsed into at least one group and was written to the
     * cache. Any exception, including timeouts, oversize bodies and bad JSON, gives false.
     */
    private static boolean updateCatalog(CatalogRepository repository, SharedPreferences prefs) {
        try {
            boolean updated = false;
            URL url = new URL("https://app.catalog.example/api/catalog.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Waits are capped at 8 s to connect and 12 s for each read.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "VitrineSocial-Android/1.0");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] data;
                try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        total += read;
                        // Stops once more than 3,000,000 bytes have arrived; the catch below turns
                        // this into false, and nothing is cached.
                        if (total > 3_000_000) throw new IllegalStateException("Catálogo acima do limite permitido");
                        output.write(buffer, 0, read);
                    }
                    data = output.toByteArray();
                }
                // The body is parsed before anything is written, so a malformed or empty payload
                // never replaces the existing cache.
                List<Group> downloaded = CatalogRepository.parseGroups(new String(data, StandardCharsets.UTF_8));
                if (!downloaded.isEmpty()) {
                    File cache = new File(repository.context.getFilesDir(), "catalog-cache.json");
                    // The raw bytes are written as received, and the false flag truncates the file
                    // first.
                    try (FileOutputStream output = new FileOutputStream(cache, false)) {
                        output.write(data);
                    }
                    // last_sync holds the time of the last successful sync in epoch milliseconds.
                    prefs.edit().putLong("last_sync", System.currentTimeMillis()).apply();
                    updated = true;
                }
            }
            connection.disconnect();
            return updated;
        } catch (Exception ex) {
            return false;
        }
    }
}
