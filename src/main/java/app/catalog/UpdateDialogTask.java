/*
 * Shows an update prompt when the reported latest version is newer than the built-in 1.3.0. A
 * required update gets a dialog that offers only the download button and cannot be dismissed with
 * back or an outside touch. An optional one adds a Depois button and can be cancelled.
 */
package app.catalog;

import android.app.AlertDialog;
import android.app.Dialog;

import com.zenledor.cliente.MainActivity;

public final class UpdateDialogTask implements Runnable {
    public final MainActivity activity;
    public final VersionInfo info;

    public UpdateDialogTask(MainActivity activity, VersionInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override public final void run() {
        // Does nothing for null info or an apkUrl that is not https.
        if (info == null || !info.apkUrl.startsWith("https://")) return;
        // 1.3 compares equal to 1.3.0 and shows nothing; 1.3.1 or 1.10 shows the dialog.
        if (AccessStore.compareVersions(info.latestVersion, "1.3.0") <= 0) return;
        // An empty server message falls back to a fixed default text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(info.required ? "Atualização necessária" : "Nova versão disponível")
                .setMessage(info.message.isEmpty() ? "Uma nova versão do Vitrine Social está disponível." : info.message)
                .setPositiveButton("Atualizar agora", new DownloadClickListener(activity, info));
        if (!info.required) builder.setNegativeButton("Depois", null);
        Dialog dialog = builder.create();
        dialog.setCancelable(!info.required);
        dialog.setCanceledOnTouchOutside(!info.required);
        dialog.show();
    }
}
