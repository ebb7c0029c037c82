/*
 * Checks the rules that the plug-in's jobs rest on: it calls ConfigService directly for durations
 * and hologram placeholders, and runs the update check end to end against a local HTTP server. The
 * HTTP server made by serve is kept in a field so that stopHttp can stop it after each test. The
 * update checker stays off unless a test's config turns it on.
 */
package it.vellaza.bItemDespawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.vellaza.bItemDespawn.config.ConfigService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: durations, hologram placeholders, and the update check. */
class RulesTest extends ServerTest {

    private HttpServer http;

    @Test
    void durationPrecedenceFlagsAndInvalidMaterial() throws Exception {
        // The entry no_such_item must only log a warning, while the valid entries still apply.
        start("timer.per-world.Nether", 60, "timer.per-item.diamond", 2, "timer.per-item.no_such_item", 9);
        ConfigService config = plugin().getConfigService();
        // The per-item time beats the per-world one, and world keys match any case: Nether, nether
        // and NETHER are the same world.
        assertEquals(2, config.getDurationFor(Material.DIAMOND, "nether"));
        assertEquals(60, config.getDurationFor(Material.STONE, "NETHER"));
        assertEquals(120, config.getDurationFor(Material.STONE, "world"));
        assertTrue(log().contains("Invalid material in timer.per-item: no_such_item"));

        writeConfig("timer.per-world.nether", 60, "timer.per-item.DIAMOND", 2, "timer.enable-per-item", false);
        config.reload();
        // With per-item timers disabled, DIAMOND falls back to the world's 60 seconds.
        assertEquals(60, config.getDurationFor(Material.DIAMOND, "nether"));
        writeConfig("timer.per-world.nether", 60, "timer.enable-per-world", false);
        config.reload();
        // With per-world timers also off, only the 120-second default is left.
        assertEquals(120, config.getDurationFor(Material.STONE, "nether"));
    }

    @Test
    void hologramLinePlaceholders() throws Exception {
        start();
        SpawnedItems spawned = spawnedItems();
        // The sword is dropped by Steve with a section-sign name; the oak log is spawned with no
        // owner.
        run("join Steve", "drop Steve DIAMOND_SWORD 1 \u00A7bExcalibur", "spawn world OAK_LOG 4");
        String template = "{item}|{material}|{stack}|{world}|{owner}|{seconds}|{remaining}|{duration}";
        ConfigService config = plugin().getConfigService();
        // The section sign returns as &. The counts are ticks rounded up to seconds: 21 gives 2
        // and 120 gives 6.
        assertEquals("&bExcalibur|DIAMOND_SWORD|1|world|Steve|2|2|6",
                config.formatHologramLine(template, spawned.items.get(0), "Steve", 21, 120));
        // Without a custom name, {item} is the material name in title case; a null owner prints
        // Unknown, and zero ticks print 0.
        assertEquals("Oak Log|OAK_LOG|4|world|Unknown|0|0|0", config.formatHologramLine(template, spawned.items.get(1), null, 0, 0));
    }

    @Test
    void itemsWithoutOwnerGetTheUnknownLines() throws Exception {
        start("hologram.lines", List.of("Dropped by {owner}"), "hologram.unknown-lines", List.of("Found {item}"));
        run("join Steve", "drop Steve STONE", "spawn world OAK_LOG", "tick");
        String shown = run("entities");
        // The spawned log has no owner, so it gets unknown-lines instead of lines.
        assertTrue(shown.contains("text=\"Dropped by Steve\"") && shown.contains("text=\"Found Oak Log\""), shown);
    }

    @Test
    void newerVersionIsLoggedAndToldOncePerJoinToPermittedPlayers() throws Exception {
        start("update-checker.enabled", true, "update-checker.url", serve("9.9.9"), "update-checker.download-url", "https://example.org/dl");
        String version = plugin().getDescription().getVersion();
        waitFor("A new version of bItemDespawn is available: 9.9.9 (running " + version + "). Download: https://example.org/dl", 1);
        run("op Alex");
        assertEquals("[to Alex] &bbItemDespawn &79.9.9 is available &8(running " + version + ")&7. &bClick to download."
                + " [click: https://example.org/dl] [hover: &7Open https://example.org/dl]", run("join Alex").lines().toList().get(1));
        // Bob lacks the update permission and is told nothing.
        assertFalse(run("join Bob").contains("[to Bob]"));

        run("bitemdespawn reload");
        // Reload runs the check again; its notice to online players waits for the next tick.
        waitFor("available: 9.9.9", 2);
        // On that tick Alex gets exactly one notice, so only one checker sends it after the
        // reload.
        assertEquals(1, count(run("tick"), "[to Alex]"));
        run("op Carl");
        assertEquals(1, count(run("join Carl"), "[to Carl]"));
    }

    @Test
    void closedPortWarnsOnceAndTheSameVersionShowsNothing() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a free port with no listener, so
        // the check fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        start("update-checker.enabled", true, "update-checker.url", "http://127.0.0.1:" + closedPort + "/version");
        waitFor("Could not check for updates", 1);

        // The served answer equals the running version, so the comparison yields 0 and nothing is
        // announced.
        writeConfig("config-version", 1, "update-checker.enabled", true, "update-checker.url", serve(plugin().getDescription().getVersion()));
        run("bitemdespawn reload");
        waitFor("GET /version", 1);
        // The request line is written only after the answer is sent, so this pause gives the
        // checker time to finish before the log is judged.
        Thread.sleep(300);
        run("op Alex", "join Alex", "tick");
        // Only the first, failed check warns; the reload's successful check adds no second
        // warning.
        assertEquals(1, count(log(), "Could not check for updates"));
        assertFalse(log().contains("[to Alex]") || log().contains("A new version"), log());
    }

    /** An HTTP server on 127.0.0.1 that answers version and logs each request. */
    private String serve(String version) throws Exception {
        // Port 0 asks the system for any free port on loopback; the URL below reads the real one
        // back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/version", exchange -> {
            byte[] body = version.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Written into the same stream as the server log, so waitFor can see each request.
            output.writeBytes("GET /version\n".getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/version";
    }

    @AfterEach
    void stopHttp() {
        // A delay of 0 stops the server without waiting for open exchanges.
        if (http != null) http.stop(0);
    }
}
