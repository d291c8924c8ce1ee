/*
 * Handles the update dialog's download button by asking the system to open the update's apkUrl
 * with a view intent. If no app can handle that intent, a long toast reports the failure and the
 * activity does not crash.
 */
package app.catalog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenledor.cliente.MainActivity;

public final class DownloadClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final VersionInfo info;

    public DownloadClickListener(MainActivity activity, VersionInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Não foi possível abrir o download.", Toast.LENGTH_LONG).show();
        }
    }
}
