package com.evvenia.spicymike;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lightweight update checker for Spigot / Bukkit plugins using the Modrinth API.
 * <p>
 * Features:
 * <ul>
 *   <li>Automatically detects your plugin version from <code>plugin.yml</code></li>
 *   <li>Checks Modrinth for the latest compatible version</li>
 *   <li>Only returns versions for the current Minecraft version and the given loaders</li>
 *   <li>Runs asynchronously (non-blocking)</li>
 *   <li>Console notifications or a result callback</li>
 * </ul>
 */
public class ModrinthUpdateChecker {

    private static final String API_BASE = "https://api.modrinth.com/v2/project/";
    private static final int TIMEOUT_MS = 5000;

    private final JavaPlugin plugin;
    private final String currentVersion;
    private final String projectId;
    private final String minecraftVersion;
    private final String[] loaders;

    /**
     * Creates a new ModrinthUpdateChecker.
     *
     * @param plugin The JavaPlugin instance.
     * @param slug   The Modrinth project id or slug, used for the request and the download link.
     * @param loaders One or more loaders (e.g. "spigot", "paper").
     */
    public ModrinthUpdateChecker(JavaPlugin plugin, String slug, String... loaders) {
        this.plugin = plugin;
        this.projectId = slug;
        this.currentVersion = plugin.getDescription().getVersion();
        // Only the text before the first '-' is kept, and it must equal a Modrinth game_versions
        // entry exactly.
        this.minecraftVersion = plugin.getServer().getBukkitVersion().split("-")[0]; // e.g. "1.21.5"
        this.loaders = loaders;
    }

    /**
     * Checks for updates asynchronously and logs the result to the console.
     */
    public void check() {
        // supplyAsync without an executor runs on the common ForkJoinPool, so the HTTP call and
        // the logging happen off the server main thread.
        CompletableFuture.supplyAsync(this::fetchLatestCompatibleVersion)
                .thenAccept(latest -> {
                    if (compareSemantic(latest, currentVersion) > 0) {
                        plugin.getLogger().warning("A new update is available: " + latest
                                + " (you are on " + currentVersion + ")");
                        plugin.getLogger().warning("Download it at: https://modrinth.com/plugin/" + projectId + "/version/" + latest);
                    } else {
                        plugin.getLogger().info("Plugin is up to date (" + currentVersion + ")");
                    }
                })
                .exceptionally(e -> {
                    // e is normally a CompletionException wrapping the RuntimeException from the
                    // fetch, so its message carries the nested exception class names.
                    plugin.getLogger().warning("Update check failed: " + e.getMessage());
                    return null;
                });
    }

    /**
     * Checks for updates asynchronously with a callback.
     *
     * @param callback The callback to handle the result.
     */
    public void checkAsync(UpdateCallback callback) {
        CompletableFuture.supplyAsync(this::fetchLatestCompatibleVersion)
                .thenAccept(latest -> {
                    boolean updateAvailable = compareSemantic(latest, currentVersion) > 0;
                    // The callback runs on the async pool thread, not the server main thread.
                    callback.onResult(new UpdateResult(updateAvailable, currentVersion, latest));
                })
                .exceptionally(e -> {
                    callback.onError("Could not check for updates: " + e.getMessage());
                    return null;
                });
    }

    /**
     * Fetches the latest compatible version from Modrinth (filtered by Minecraft + loader).
     *
     * @return The latest compatible version string, or the current version if none is newer.
     */
    private String fetchLatestCompatibleVersion() {
        try {
            // The system property "modrinth.api" replaces the API base, e.g. to point it at a
            // stand-in on this machine.
            String json = fetch(System.getProperty("modrinth.api", API_BASE) + projectId + "/version");

            JSONArray versions = new JSONArray(json);
            // Starting from the running version means the result is never older than it; if
            // nothing newer matches, the comparison in the callers is 0 and reports up to date.
            String latest = currentVersion;

            for (int i = 0; i < versions.length(); i++) {
                JSONObject version = versions.getJSONObject(i);

                if (!matchesMinecraftVersion(version)) continue;
                if (!matchesLoader(version)) continue;

                String verNum = version.getString("version_number");
                // Strict comparison keeps the first of several entries that compare equal, e.g.
                // "2.0" and "2.0.0".
                if (compareSemantic(verNum, latest) > 0) {
                    latest = verNum;
                }
            }

            return latest;
        } catch (Exception e) {
            // A Supplier cannot throw checked exceptions, so any failure is rethrown unchecked and
            // surfaces in exceptionally().
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks if a version matches the current Minecraft version.
     */
    private boolean matchesMinecraftVersion(JSONObject version) {
        JSONArray games = version.getJSONArray("game_versions");
        for (int j = 0; j < games.length(); j++) {
            // Exact match only: a version tagged "1.21" does not match a server on "1.21.5".
            if (games.getString(j).equals(minecraftVersion)) return true;
        }
        return false;
    }

    /**
     * Checks if a version matches one of the configured loaders (case-insensitive).
     */
    private boolean matchesLoader(JSONObject version) {
        JSONArray versionLoaders = version.getJSONArray("loaders");
        for (int j = 0; j < versionLoaders.length(); j++) {
            String loader = versionLoaders.getString(j);
            // With no loaders given, nothing matches and the current version is always returned.
            for (String allowed : loaders) {
                if (loader.equalsIgnoreCase(allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Performs an HTTP GET request and returns the response body as a string.
     */
    private static String fetch(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("User-Agent", "ModrinthUpdateChecker/1.0");

        // HttpURLConnection throws an IOException here for error status codes, which fails the
        // whole check.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            // Lines are joined without separators; this is harmless for JSON because newlines
            // there are only whitespace.
            return in.lines().collect(Collectors.joining());
        }
    }

    /**
     * Compares two semantic version strings.
     * Lexicographic compare would be unreliable with strings like "1.2.10" vs "1.2.9".
     */
    static int compareSemantic(String v1, String v2) {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        int max = Math.max(p1.length, p2.length);

        for (int i = 0; i < max; i++) {
            // Missing segments count as 0, so "1.2" and "1.2.0" compare equal.
            int n1 = (i < p1.length) ? parseSegment(p1[i]) : 0;
            int n2 = (i < p2.length) ? parseSegment(p2[i]) : 0;

            // Segments are non-negative, so the subtraction cannot overflow; only its sign
            // matters.
            if (n1 != n2) return n1 - n2;
        }

        return 0;
    }

    private static int parseSegment(String seg) {
        // Everything from the first non-digit on is dropped: "3-beta" gives 3 and "rc1" gives 0,
        // so "1.2.0-beta" equals "1.2.0".
        seg = seg.replaceAll("[^0-9].*", "");
        return seg.isEmpty() ? 0 : Integer.parseInt(seg);
    }

    /**
     * Callback interface for asynchronous update checking.
     */
    public interface UpdateCallback {
        /**
         * Called when the update check is complete.
         *
         * @param result The result of the update check.
         */
        void onResult(UpdateResult result);

        /**
         * Called when an error occurs during the update check.
         *
         * @param reason The reason for the error.
         */
        default void onError(String reason) {
            System.err.println("[UpdateChecker] " + reason);
        }
    }

    /**
     * The result of an update check.
     *
     * @param updateAvailable Whether a new update is available.
     * @param currentVersion  The current version of the plugin.
     * @param latestVersion   The latest available version.
     */
    public record UpdateResult(boolean updateAvailable, String currentVersion, String latestVersion) {
        @Override
        public String toString() {
            return updateAvailable
                    ? "Update available! Current: " + currentVersion + " → Latest: " + latestVersion
                    : "You are on the latest version: " + currentVersion;
        }
    }
}
