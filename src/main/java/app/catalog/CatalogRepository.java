/*
 * Loads the list of chat groups from a JSON catalog and prefers a downloaded copy in app storage
 * over the bundled asset. Parsing keeps only entries whose accessUrl is an https chat.whatsapp.com
 * link, drops repeated links, and builds one Group for each accepted entry. readStream is the text
 * reader shared by both sources. The stored context is the application context, not the activity.
 */
package app.catalog;

import android.content.Context;

import com.zenledor.cliente.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogRepository {
    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public CatalogRepository(MainActivity activity) {
        context = activity.getApplicationContext();
    }

    /**
     * Falls back in order: the cache file if it parses to a non-empty list, then the bundled
     * catalog.json, then an empty list; any error in the cache step, such as malformed JSON, is
     * swallowed so that the asset is tried.
     */
    public final List<Group> loadGroups() {
        try {
            File cache = new File(context.getFilesDir(), "catalog-cache.json");
            if (cache.isFile()) {
                // readStream closes this file stream when it finishes.
                List<Group> cached = parseGroups(readStream(new FileInputStream(cache)));
                if (!cached.isEmpty()) return cached;
            }
        } catch (Exception ignored) {
        }
        try (InputStream input = context.getAssets().open("catalog.json")) {
            return parseGroups(readStream(input));
        } catch (Exception ex) {
            return Collections.emptyList();
        }
    }

    /**
     * Throws JSONException when the text is not a JSON object; a missing or non-array groups key
     * gives an empty list.
     */
    public static List<Group> parseGroups(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        JSONArray array = data.optJSONArray("groups");
        if (array == null) return Collections.emptyList();
        ArrayList<Group> result = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // A skipped entry still uses up its index, which shifts the default ids of later
            // entries.
            if (object == null) continue;
            String title = object.optString("title", "Grupo de vendas").trim();
            String link = object.optString("accessUrl", "").trim();
            String photo = object.optString("photoUrl", "").trim();
            String verifiedAt = object.optString("verifiedAt", "").trim();
            int members = object.optInt("memberCount", 0);
            try {
                URL parsed = new URL(link);
                // Rejects any other scheme or host and paths of two characters or fewer, so / and
                // /a fail while /abc passes; the catch skips a malformed URL.
                if (!"https".equalsIgnoreCase(parsed.getProtocol())
                        || !"chat.whatsapp.com".equalsIgnoreCase(parsed.getHost())
                        || parsed.getPath() == null
                        || parsed.getPath().length() <= 2) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            // Dedupes on the link without regard to case; the first entry wins, so a later one
            // with another id or title is dropped.
            if (seen.add(link.toLowerCase(Locale.ROOT))) {
                // A photo URL that is not https is blanked, and the group is still kept.
                if (!photo.startsWith("https://")) photo = "";
                // An entry with no id gets its 1-based array position: the entry at index 2
                // becomes id 3.
                result.add(new Group(object.optLong("id", i + 1L), title, link, photo, verifiedAt, members));
            }
        }
        return result;
    }

    /**
     * Reads UTF-8 text in 4096-char chunks and closes the given stream through the reader, so
     * callers must not reuse it.
     */
    public static String readStream(InputStream input) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) >= 0) builder.append(buffer, 0, read);
        }
        return builder.toString();
    }
}
