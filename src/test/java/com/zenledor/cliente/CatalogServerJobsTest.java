/*
 * Runs MainActivity against a local HTTPS server that answers from a temporary folder, so each
 * test writes the catalog, version data or photo files it needs before start(). It then checks the
 * list, the cache file, the catalog_state preferences, toasts and dialogs. A new server starts
 * before each test and stops after it. Static helpers build catalog JSON and reach the cache file,
 * the sync preferences and a card's photo view.
 */
package com.zenledor.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import app.catalog.CircleImageView;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CatalogServer;

/** The jobs that talk to the catalog server, through its stand-in serving a folder that each test writes. */
@RunWith(RobolectricTestRunner.class)
public final class CatalogServerJobsTest {
    @Rule public TemporaryFolder served = new TemporaryFolder();
    HttpsServer server;

    @Before public void startServer() throws Exception {
        // The key store is the one the JVM trusts, so the app's HTTPS calls succeed against this
        // server.
        server = CatalogServer.start(served.getRoot().toPath(), MainActivityLauncher.keyStore());
    }

    @After public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Writes a file into the served folder; writing it again before the next start changes what
     * that start receives.
     */
    void serve(String name, String body) throws Exception {
        Files.write(new File(served.getRoot(), name).toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Groups get ids from 50 and titles "Servido 0", "Servido 1" and so on. The same photos always
     * give the same text, which lets tests compare it with the cache byte for byte.
     */
    static String catalog(String... photos) {
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < photos.length; i++) {
            groups.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 50).append(",\"title\":\"Servido ").append(i)
                    .append("\",\"accessUrl\":\"https://chat.whatsapp.com/Servido").append(i).append("\",\"photoUrl\":\"").append(photos[i]).append("\"}");
        }
        return "{\"groups\":[" + groups + "]}";
    }

    static File cache() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "catalog-cache.json");
    }

    static SharedPreferences catalogState() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("catalog_state", 0);
    }

    /**
     * With no last_sync yet, the start downloads: the two served groups replace the bundled list,
     * the body is cached verbatim and the sync time is stored.
     */
    @Test public void firstStartDownloadsAndCachesTheCatalog() throws Exception {
        serve("catalog.json", catalog("", ""));
        MainActivity activity = MainScreenTest.start();
        assertEquals("2 GRUPOS", activity.groupCountText.getText().toString());
        assertEquals(catalog("", ""), new String(Files.readAllBytes(cache().toPath()), StandardCharsets.UTF_8));
        assertTrue(catalogState().getLong("last_sync", 0) > 0);
        assertEquals("Grupos atualizados.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void startWithinADayOfTheLastSyncDownloadsNothing() throws Exception {
        // A sync one hour (3600000 ms) ago falls within a day, so the bundled seven groups stay
        // and no cache file is written.
        catalogState().edit().putLong("last_sync", System.currentTimeMillis() - 3600000L).commit();
        serve("catalog.json", catalog("", ""));
        MainActivity activity = MainScreenTest.start();
        assertEquals("7 GRUPOS", activity.groupCountText.getText().toString());
        assertFalse(cache().exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test public void emptyOrInvalidCatalogKeepsTheCacheAndTheList() throws Exception {
        // A three-group cache exists before each start. Neither an empty groups array nor a
        // non-JSON body replaces it, sets last_sync or shows a toast.
        Files.write(cache().toPath(), catalog("", "", "").getBytes(StandardCharsets.UTF_8));
        for (String body : new String[] { "{\"groups\":[]}", "<html>erro</html>" }) {
            serve("catalog.json", body);
            MainActivity activity = MainScreenTest.start();
            assertEquals("3 GRUPOS", activity.groupCountText.getText().toString());
            assertEquals(catalog("", "", ""), new String(Files.readAllBytes(cache().toPath()), StandardCharsets.UTF_8));
            assertEquals(0, catalogState().getLong("last_sync", 0));
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Follows getView's nesting: wrapper item, card, top row, photo.
     */
    static CircleImageView photo(MainActivity activity, int card) {
        View item = activity.groupList.getChildAt(card);
        return (CircleImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    @Test public void listedImagePhotosReplaceThePlaceholderOthersKeepIt() throws Exception {
        Files.copy(Paths.get("stubs/sample/photo.png"), new File(served.getRoot(), "photo.png").toPath());
        serve("notes.txt", "not an image");
        // One real image on a listed host, one non-image on a listed host and one on an unlisted
        // host; only the first should load.
        serve("catalog.json", catalog("https://catalog.example/photo.png", "https://catalog.example/notes.txt", "https://unlisted.example/photo.png"));
        MainActivity activity = MainScreenTest.start();
        assertNotNull(photo(activity, 0).getDrawable());
        // A null background shows that ImageLoadedCallback ran and removed the placeholder.
        assertNull(photo(activity, 0).getBackground());
        // A successful load stays in the memory cache under its URL.
        assertNotNull(activity.groupAdapter.imageLoader.memoryCache.get("https://catalog.example/photo.png"));
        for (int card = 1; card < 3; card++) {
            assertNull(photo(activity, card).getDrawable());
            assertNotNull(photo(activity, card).getBackground());
        }
    }

    @Test public void newerVersionOffersTheUpdateAndARequiredOneCannotBeDismissed() throws Exception {
        // 1.10 counts as newer because versions compare part by part. Without required, the dialog
        // keeps its dismiss button.
        serve("version.json", "{\"latestVersion\":\"1.10\",\"apkUrl\":\"https://app.catalog.example/app.apk\"}");
        MainActivity activity = MainScreenTest.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nova versão disponível", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Confirming opens the apk URL with ACTION_VIEW.
        MainScreenTest.click(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://app.catalog.example/app.apk", download.getDataString());

        // required true hides the negative button and makes the dialog not cancelable, so the
        // update cannot be skipped.
        serve("version.json", "{\"latestVersion\":\"2.0\",\"apkUrl\":\"https://app.catalog.example/app.apk\",\"required\":true}");
        MainScreenTest.start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atualização necessária", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test public void noDialogForTheSameVersionOrAnHttpDownload() throws Exception {
        // The same version, or a newer one whose apk is served over http, gives no dialog.
        for (String body : new String[] { "{\"latestVersion\":\"1.3.0\",\"apkUrl\":\"https://app.catalog.example/app.apk\"}",
                "{\"latestVersion\":\"1.4.0\",\"apkUrl\":\"http://app.catalog.example/app.apk\"}" }) {
            serve("version.json", body);
            MainScreenTest.start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
