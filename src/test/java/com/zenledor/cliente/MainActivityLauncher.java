package com.zenledor.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CatalogServer;

/**
 * The app's start, not a test: Robolectric is the host. Starts the catalog server's stand-in on
 * the folder -Dcatalog.folder (default stubs/sample), then MainActivity; lets the sync, the update
 * check and the photos finish, prints what the screen shows and saves target/main-screen.png.
 * Surefire runs it only when asked for by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class MainActivityLauncher {
    @Test public void start() throws Exception {
        // Relative folders resolve against the working folder.
        Path folder = Paths.get(System.getProperty("catalog.folder", "stubs/sample")).toAbsolutePath();
        HttpsServer server = CatalogServer.start(folder, keyStore());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(activity);
            System.out.println("Catalog folder: " + folder);
            System.out.println(activity.groupCountText.getText() + " | " + activity.quotaText.getText() + " | " + activity.pageText.getText());
            for (int i = 0; i < activity.groupList.getChildCount(); i++) {
                StringBuilder line = new StringBuilder("card:");
                for (TextView text : texts(activity.groupList.getChildAt(i))) line.append(" [").append(text.getText()).append(']');
                System.out.println(line);
            }
            if (activity.emptyText.isShown()) System.out.println(activity.emptyText.getText());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            View root = activity.getWindow().getDecorView();
            // Sized by the decor view, whose size the qualifiers fix; native graphics mode draws
            // real pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The target folder must already exist; FileOutputStream creates no folders.
            try (FileOutputStream output = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            System.out.println("Saved target/main-screen.png");
        } finally {
            server.stop(0);
        }
    }

    /** The stand-in's key, which the build makes and the JVM trusts. */
    public static Path keyStore() {
        // Paths.get throws when the property is unset.
        return Paths.get(System.getProperty("javax.net.ssl.trustStore"));
    }

    /** Waits for the app's background work (sync, update check, photos) and runs what it posts. */
    public static void settle(MainActivity activity) throws Exception {
        // The cast holds only while the image executor is a ThreadPoolExecutor.
        ThreadPoolExecutor images = (ThreadPoolExecutor) activity.groupAdapter.imageLoader.executor;
        // Three rounds, because finishing one job can queue another: a synced catalog rebuilds the
        // list, which queues photo loads.
        for (int round = 0; round < 3; round++) {
            // get() on an empty task returns once its executor reaches it, which drains earlier
            // work only if tasks run one at a time in order.
            activity.repository.executor.submit(() -> { }).get();
            ((ExecutorService) activity.backgroundTasks.store).submit(() -> { }).get();
            while (images.getCompletedTaskCount() < images.getTaskCount()) Thread.sleep(10);
            // Runs what was posted to the main thread and advances its clock 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Every TextView under the view, buttons included, in layout order. */
    public static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        // Depth first, so a card yields the title, the details, then Entrar, Copiar link and the
        // favorite button.
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
