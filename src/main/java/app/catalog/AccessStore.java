/*
 * Holds the per-day access state behind the free group quota and compares dotted version strings.
 * The activity constructor binds store to the private access_state preferences, which openedGroups
 * reads under today's key. The no-argument constructor puts a single-thread executor in store
 * instead. compareVersions and openedKey are static and need no instance.
 */
package app.catalog;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenledor.cliente.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class AccessStore {
    // Um executor de thread única ou as preferências "access_state", conforme o construtor usado.
    public final Object store;

    public AccessStore() {
        store = Executors.newSingleThreadExecutor();
    }

    public AccessStore(MainActivity activity) {
        store = activity.getSharedPreferences("access_state", Context.MODE_PRIVATE);
    }

    /**
     * Compares part by part as integers and pads the shorter version with zeros: 1.10 against 1.9
     * gives 10 > 9, a positive result, and 1.3 against 1.3.0 gives 0.
     */
    public static int compareVersions(String latest, String current) {
        String[] latestParts = latest.split("\\.");
        String[] currentParts = current.split("\\.");
        int max = Math.max(latestParts.length, currentParts.length);
        for (int i = 0; i < max; i++) {
            int latestPart = i < latestParts.length ? numericPart(latestParts[i]) : 0;
            int currentPart = i < currentParts.length ? numericPart(currentParts[i]) : 0;
            if (latestPart != currentPart) return Integer.compare(latestPart, currentPart);
        }
        return 0;
    }

    private static int numericPart(String value) {
        // Keeps only the leading digits, so 2-beta becomes 2; a part with no leading digit, or one
        // too large for an int, becomes 0.
        String digits = value.replaceAll("[^0-9].*$", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The key changes at midnight São Paulo time, so each day starts with a fresh, empty set.
     */
    public static String openedKey() {
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return "opened_" + format.format(new Date());
    }

    /**
     * Works only on an instance built with the activity constructor, since it casts store; the
     * caller can change and save the returned copy without touching the set held by preferences.
     */
    public HashSet<String> openedGroups() {
        Set<String> saved = ((SharedPreferences) store).getStringSet(openedKey(), new HashSet<String>());
        return new HashSet<>(saved);
    }
}
