/*
 * Tests the update check against a local HTTP server that serves version lists from JSON files in
 * the temporary folder, reached through the modrinth.api system property set before the plug-in is
 * enabled. The file for easy-home-spm holds no usable newer version and other holds one;
 * checkAsync turns the callback into a future so results can be compared directly.
 */
package com.evvenia.spicymike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stub.ModrinthApi;

/**
 * Update checks against the Modrinth API stand-in on a free loopback port. The stand-in server runs
 * Minecraft 1.21.5 and EvveNia's version is 1.0.0.
 */
class ModrinthUpdateCheckerTest extends ServerTest {
    /**
     * Every entry is unusable here: 1.9.0 lists only 1.21.4, 1.8.0 only fabric, and 0.9.0 is below
     * 1.0.0. The array is left open so NEWER_HERE can extend it.
     */
    private static final String NEWER_ELSEWHERE = "[{\"version_number\":\"1.9.0\",\"game_versions\":[\"1.21.4\"],\"loaders\":[\"paper\"]},"
            + "{\"version_number\":\"1.8.0\",\"game_versions\":[\"1.21.5\"],\"loaders\":[\"fabric\"]},"
            + "{\"version_number\":\"0.9.0\",\"game_versions\":[\"1.21.5\"],\"loaders\":[\"paper\"]}";
    /**
     * 1.2.10 must beat 1.2.9, which a plain string comparison would get wrong, since 9 sorts after
     * 1.
     */
    private static final String NEWER_HERE = NEWER_ELSEWHERE
            + ",{\"version_number\":\"1.2.10\",\"game_versions\":[\"1.20\",\"1.21.5\"],\"loaders\":[\"Spigot\",\"paper\"]}"
            + ",{\"version_number\":\"1.2.9\",\"game_versions\":[\"1.21.5\"],\"loaders\":[\"paper\"]}]";
    private HttpServer api;
    private Path versions;

    /**
     * The stand-in starts first, so that the check in onEnable asks it.
     */
    @BeforeEach
    @Override
    void start() throws Exception {
        versions = Files.createDirectory(dir.toPath().resolve("modrinth"));
        // Closes the array that NEWER_ELSEWHERE leaves open.
        Files.writeString(versions.resolve("easy-home-spm.json"), NEWER_ELSEWHERE + "]");
        Files.writeString(versions.resolve("other.json"), NEWER_HERE);
        // Port 0 lets the system pick a free port, read back for the property.
        api = ModrinthApi.start(0, versions);
        System.setProperty("modrinth.api", "http://127.0.0.1:" + api.getAddress().getPort() + "/v2/project/");
        super.start();
    }

    @AfterEach
    void stopApi() {
        api.stop(0);
    }

    /**
     * Polls every 50 ms for up to 200 tries, about ten seconds, because the check finishes off the
     * test thread; on failure the assertion prints all output.
     */
    private void awaitShown(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !shown.toString(StandardCharsets.UTF_8).contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(shown.toString(StandardCharsets.UTF_8).contains(text), shown.toString(StandardCharsets.UTF_8));
    }

    private Object checkAsync(String slug) throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        new ModrinthUpdateChecker(plugin, slug, "spigot").checkAsync(new ModrinthUpdateChecker.UpdateCallback() {
            @Override
            public void onResult(ModrinthUpdateChecker.UpdateResult result) {
                outcome.complete(result);
            }

            @Override
            public void onError(String reason) {
                outcome.complete(reason);
            }
        });
        // Throws a TimeoutException, failing the test, if neither callback arrives within ten
        // seconds.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    void enableLogsUpToDateWhenNewerVersionsAreForAnotherGameVersionOrLoader() throws Exception {
        awaitShown("[INFO] [EvveNia] Plugin is up to date (1.0.0)");
    }

    @Test
    void enableLogsTheNewestVersionForThisGameVersionAndLoader() throws Exception {
        // Rewrites the served file and restarts, so a fresh onEnable reads the newer list.
        Files.writeString(versions.resolve("easy-home-spm.json"), NEWER_HERE);
        server.stop();
        super.start();
        awaitShown("[WARNING] [EvveNia] A new update is available: 1.2.10 (you are on 1.0.0)");
        awaitShown("[WARNING] [EvveNia] Download it at: https://modrinth.com/plugin/easy-home-spm/version/1.2.10");
    }

    @Test
    void checkAsyncHandsOnTheResultForTheGivenSlugOrAnError() throws Exception {
        assertEquals(new ModrinthUpdateChecker.UpdateResult(true, "1.0.0", "1.2.10"), checkAsync("other"));
        // A slug with no served file ends in onError rather than a result.
        assertTrue(checkAsync("unknown").toString().startsWith("Could not check for updates:"));
    }

    @Test
    void compareSemanticComparesNumbersSegmentBySegment() {
        assertTrue(ModrinthUpdateChecker.compareSemantic("1.2.10", "1.2.9") > 0);
        assertTrue(ModrinthUpdateChecker.compareSemantic("1.2.9", "1.2.10") < 0);
        // A missing segment counts as 0, and a suffix after a dash is ignored.
        assertEquals(0, ModrinthUpdateChecker.compareSemantic("1.2", "1.2.0"));
        assertEquals(0, ModrinthUpdateChecker.compareSemantic("1.2.0-beta", "1.2.0"));
    }
}
