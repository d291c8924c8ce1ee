package app.catalog;

import com.zenledor.cliente.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Consulta a versão publicada no servidor do catálogo e entrega o resultado à UI.
public final class VersionCheckTask implements Runnable {
    public final ActivityHolder holder;
    // 1: verificação feita na abertura da tela, o único modo usado.
    public final int mode;

    public VersionCheckTask(ActivityHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    /**
     * Any failure leaves the info null, and UpdateDialogTask then shows nothing.
     */
    @Override public final void run() {
        VersionInfo info = null;
        try {
            // This is a blocking network call, so run it off the main thread, where Android
            // rejects network access.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://app.catalog.example/api/version.php").openConnection();
            // Timeouts in milliseconds: 8 s to connect, 12 s per read.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "VitrineSocial-Android/1.0");
            // Any other status leaves info null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject data = new JSONObject(CatalogRepository.readStream(connection.getInputStream()));
                info = new VersionInfo(data.optString("latestVersion", ""), data.optString("apkUrl", ""),
                        data.optString("message", ""), data.optBoolean("required", false));
            }
            connection.disconnect();
        } catch (Exception ignored) {
        }
        MainActivity activity = holder.activity;
        // Posted even when info is null, so the dialog task always decides.
        activity.runOnUiThread(new UpdateDialogTask(activity, info));
    }
}
