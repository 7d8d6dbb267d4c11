package com.evvenia.spicymike;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs EvveNia on the stand-in server in a fresh folder, loaded and enabled as the console server
 * does it, and drives it with console lines.
 */
abstract class ServerTest {
    @TempDir
    File dir;
    final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    Server server;
    EvveNia plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir, new PrintStream(shown, true, StandardCharsets.UTF_8));
        plugin = (EvveNia) server.load(getClass().getClassLoader());
    }

    /**
     * Returns what the lines showed.
     */
    String run(String... lines) {
        shown.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return shown.toString(StandardCharsets.UTF_8);
    }

    String dataFile(String name) throws IOException {
        return Files.readString(new File(dir, "plugins/EvveNia/" + name).toPath());
    }
}
