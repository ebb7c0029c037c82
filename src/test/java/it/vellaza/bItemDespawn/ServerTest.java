package it.vellaza.bItemDespawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** Starts the stand-in server in a temporary folder with the plug-in from the class path, and types console lines. */
abstract class ServerTest {

    @TempDir
    File folder;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandinServer server;

    /** Writes config.yml with these path/value pairs (no config-version: onLoad adds the rest), then starts. */
    void start(Object... settings) throws Exception {
        writeConfig(settings);
        Files.createDirectories(new File(folder, "plugins/bStats").toPath());
        // bStats is turned off in its own config so the test server starts no metrics.
        Files.writeString(new File(folder, "plugins/bStats/config.yml").toPath(), "enabled: false\nserverUuid: test\n");
        // Everything printed goes to output with autoflush, so log() sees it at once.
        server = new StandinServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start(getClass().getClassLoader());
    }

    /** Writes config.yml with these path/value pairs; the update checker is off unless they turn it on. */
    void writeConfig(Object... settings) throws IOException {
        YamlConfiguration config = new YamlConfiguration();
        // Set first, so a pair in settings can turn it back on.
        config.set("update-checker.enabled", false);
        // Settings come in path/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(configFile());
    }

    File configFile() {
        return new File(folder, "plugins/bItemDespawn/config.yml");
    }

    /** Runs the lines; returns what the last one printed. */
    String run(String... lines) {
        int from = 0;
        for (String line : lines) {
            // Moved before each line, so only the last line's output is returned; anything another
            // thread prints meanwhile is included.
            from = output.size();
            server.console(line);
        }
        byte[] bytes = output.toByteArray();
        return new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
    }

    String log() {
        return output.toString(StandardCharsets.UTF_8);
    }

    BItemDespawn plugin() {
        return (BItemDespawn) Bukkit.getPluginManager().getPlugin("bItemDespawn");
    }

    /** Waits up to ten seconds for part to stand times times in the log. */
    void waitFor(String part, int times) throws InterruptedException {
        // 200 waits of 50 ms make the ten seconds. Finding the part more than times times also
        // fails.
        for (int i = 0; i < 200 && count(log(), part) < times; i++) Thread.sleep(50);
        assertEquals(times, count(log(), part), log());
    }

    /** Collects every item that spawns. */
    public static final class SpawnedItems implements Listener {
        /**
         * Items in spawn order, counted from registration on.
         */
        final List<Item> items = new ArrayList<>();

        @EventHandler
        public void onSpawn(ItemSpawnEvent event) {
            items.add(event.getEntity());
        }
    }

    SpawnedItems spawnedItems() {
        SpawnedItems spawned = new SpawnedItems();
        Bukkit.getPluginManager().registerEvents(spawned, plugin());
        return spawned;
    }

    static int count(String text, String part) {
        // The part is matched literally, and the -1 limit keeps trailing empties so a match at the
        // very end counts: count("a,b,", ",") is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }
}
