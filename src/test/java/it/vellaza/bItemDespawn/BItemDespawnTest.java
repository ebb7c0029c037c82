/*
 * Drives the plug-in end to end by typing console lines into the test server, one behaviour per
 * test: config upgrade on load, timed despawn, hologram text and placement, blacklists, pickup,
 * merge, reload, stats, command messages and placeholders. Each test first calls start with
 * config.yml path/value pairs, then asserts on what the last console line printed (run) or on the
 * whole log. With Steve joined first, the assertions address his dropped stack as entity 2, and
 * hologram entities take the ids after it in spawn order.
 */
package it.vellaza.bItemDespawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.vellaza.bItemDespawn.display.HologramProvider;
import it.vellaza.bItemDespawn.display.LegacyArmorStandHologramProvider;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.junit.jupiter.api.Test;

/** One test a job, each driven through the stand-in server's console. */
class BItemDespawnTest extends ServerTest {

    /**
     * Three stone dropped by Steve, which becomes entity 2 in these tests.
     */
    private static final String STEVE_DROPS = "drop Steve STONE 3";

    private void steveOnline() {
        run("op Steve", "join Steve");
    }

    @Test
    void loadFillsConfigAndDisableRemovesHolograms() throws Exception {
        // Only hologram.offset is written, yet the saved file must come back with config-version 1
        // and the 120-second default timer while keeping 0.7, so load merges the defaults into the
        // file without overwriting set values.
        start("hologram.offset", 0.7);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(configFile());
        assertEquals(1, saved.getInt("config-version", 0));
        assertEquals(0.7, saved.getDouble("hologram.offset", 0));
        assertEquals(120, saved.getInt("timer.default-seconds", 0));
        assertTrue(log().contains("config.yml updated to v1"));

        steveOnline();
        run(STEVE_DROPS, "tick");
        assertTrue(run("entities").contains("TextDisplay"));
        // Stopping the server disables the plug-in, and its hologram display must be gone
        // afterwards.
        server.stop();
        assertFalse(run("entities").contains("TextDisplay"));
    }

    @Test
    void droppedStackDespawnsWhenItsSecondsRunOut() throws Exception {
        start("timer.default-seconds", 2);
        steveOnline();
        run(STEVE_DROPS);
        // Nothing is tracked right after the drop; the timer is set up on the following tick.
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b0"));
        run("tick");
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b1"));
        // Two seconds are 40 ticks: the stack is counted on the first tick, still exists 39 ticks
        // later, and is removed on the next tick, the 41st after the drop.
        run("tick 39");
        assertTrue(run("entities").contains("STONE x3"));
        run("tick");
        assertFalse(run("entities").contains("STONE"));
        assertTrue(run("bitemdespawn stats").contains("Despawns executed: &b1"));
    }

    @Test
    void hologramShowsLinesRefreshesFollowsAndIsRebuilt() throws Exception {
        start("hologram.lines", List.of("&7{seconds}s left", "{owner}"), "hologram.update-ticks", 40);
        steveOnline();
        run(STEVE_DROPS, "tick");
        String shown = run("entities");
        assertTrue(shown.contains("#3 TextDisplay world 0.00 64.22 0.00 text=\"&7120s left\" y=0.7"), shown);
        assertTrue(shown.contains("#4 TextDisplay world 0.00 64.22 0.00 text=\"Steve\" y=0.45"), shown);
        // With update-ticks 40, the text is not redrawn after 20 ticks and still reads 120; after
        // 40 ticks it reads 118, two seconds fewer.
        assertTrue(run("tick 20", "entities").contains("&7120s left"));
        assertTrue(run("tick 20", "entities").contains("&7118s left"));

        // Entity 2 is the stack; on the next tick both displays follow it to the new spot, keeping
        // the 0.22 lift (70 becomes 70.22).
        run("move 2 10 70 -5", "tick");
        assertEquals(2, count(run("entities"), "TextDisplay world 10.00 70.22 -5.00"));
        // Killing one display makes the whole hologram be rebuilt on the next tick: only two
        // displays remain, and both are new (#5 and #6), so the surviving #4 is not kept.
        run("kill 3", "tick");
        shown = run("entities");
        assertEquals(2, count(shown, "TextDisplay"));
        assertTrue(shown.contains("#5 TextDisplay") && shown.contains("#6 TextDisplay"), shown);
    }

    @Test
    void armorStandProvidersPutOneNamedStandPerLine() throws Exception {
        start("hologram.force-armorstand", true, "hologram.lines", List.of("&7top", "&7bottom"));
        assertTrue(log().contains("Hologram provider: ArmorStand (Adventure)"));
        steveOnline();
        run(STEVE_DROPS, "tick");
        String shown = run("entities");
        // The stands are 0.25 apart (64.92 and 64.67), and the & codes reach their names as
        // section signs.
        assertTrue(shown.contains("#3 ArmorStand world 0.00 64.92 0.00 name=\"\u00A77top\" invisible marker"), shown);
        assertTrue(shown.contains("#4 ArmorStand world 0.00 64.67 0.00 name=\"\u00A77bottom\" invisible marker"), shown);

        // The factory's choice on a server without Adventure.
        SpawnedItems spawned = spawnedItems();
        // No tick follows this drop, so the plug-in has not built its own hologram for the dirt
        // (#5); stands #6 and #7 come only from the legacy provider called below.
        run("drop Steve DIRT");
        HologramProvider legacy = new LegacyArmorStandHologramProvider();
        // The two 40s are tick counts, so {seconds} prints 2.
        legacy.spawn(spawned.items.get(0), "Steve", List.of("&7{owner}", "&b{seconds}s"), plugin().getConfigService(), 40, 40);
        shown = run("entities");
        assertTrue(shown.contains("#6 ArmorStand world 0.00 64.92 0.00 name=\"\u00A77Steve\" invisible marker"), shown);
        assertTrue(shown.contains("#7 ArmorStand world 0.00 64.67 0.00 name=\"\u00A7b2s\" invisible marker"), shown);
    }

    @Test
    void blacklistedWorldsAndTypesGetNoTimer() throws Exception {
        start("blacklist.worlds", List.of("Mining"), "blacklist.types", List.of("dirt"));
        // Names match regardless of case: Mining blocks Steve's drop in world mining and dirt
        // blocks DIRT, leaving Alex's stone as the one tracked drop with one display.
        run("join Steve mining", "join Alex", "drop Steve STONE", "drop Alex DIRT", "drop Alex STONE", "tick");
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b1"));
        assertEquals(1, count(run("entities"), "TextDisplay"));
    }

    /** Another plug-in that cancels every pickup after the default priority. */
    public static final class PickupProtection implements Listener {
        /**
         * HIGH runs after handlers at the default priority, so this cancels a pickup the plug-in
         * may already have seen; the test requires the timer to survive that.
         */
        @EventHandler(priority = EventPriority.HIGH)
        public void onPickup(EntityPickupItemEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void pickupCancelsTimerAndRemovesHologram() throws Exception {
        start();
        steveOnline();
        run(STEVE_DROPS, "tick", "pickup Steve 2 1");
        // After this first pickup the drop is still tracked; only the last pickup below clears it.
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b1"));
        Listener protection = new PickupProtection();
        Bukkit.getPluginManager().registerEvents(protection, plugin());
        assertTrue(run("pickup Steve 2").contains("The pickup was cancelled"));
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b1"));
        HandlerList.unregisterAll(protection);
        // With the protection unregistered, the pickup goes through and must drop both the timer
        // and the display.
        run("pickup Steve 2");
        assertFalse(run("entities").contains("TextDisplay"));
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b0"));
    }

    @Test
    void mergeMovesTheTimerToTheTarget() throws Exception {
        start();
        steveOnline();
        run(STEVE_DROPS, "tick", "spawn world STONE 2");
        // Steve's stack (2) is folded into the spawned one (4), giving five stone; one timer
        // remains, and after the tick its hologram is rebuilt on the target as #5.
        assertTrue(run("merge 2 4").contains("STONE x5"));
        assertTrue(run("bitemdespawn stats").contains("Tracked drops: &b1"));
        run("tick");
        String shown = run("entities");
        assertEquals(1, count(shown, "TextDisplay"));
        assertTrue(shown.contains("#5 TextDisplay"), shown);
    }

    @Test
    void reloadAppliesTheEditedConfig() throws Exception {
        start();
        steveOnline();
        run(STEVE_DROPS, "tick");
        writeConfig("config-version", 1, "timer.default-seconds", 5, "hologram.force-armorstand", true,
                "hologram.lines", List.of("&eGone in {seconds}"));
        assertTrue(run("bitemdespawn reload").contains("configuration reloaded"));
        assertTrue(log().contains("Hologram provider: ArmorStand (Adventure)"));
        run("drop Steve DIRT", "tick");
        String shown = run("entities");
        assertFalse(shown.contains("TextDisplay"));
        // The stack dropped before the reload keeps 120 while the new dirt gets 5, yet both show
        // as armor stands with the new line, so reload rebuilds existing holograms but does not
        // retime tracked drops.
        assertTrue(shown.contains("name=\"\u00A7eGone in 120\"") && shown.contains("name=\"\u00A7eGone in 5\""), shown);
    }

    @Test
    void statsShowsDropsDespawnsOverridesAndBlacklist() throws Exception {
        start("timer.enable-per-world", false, "blacklist.worlds", List.of("a", "b"));
        steveOnline();
        run(STEVE_DROPS, "tick");
        String stats = run("bitemdespawn stats");
        // updates/s 1.0 follows from the default 20-tick interval at 20 ticks a second.
        for (String line : List.of("Tracked drops: &b1", "Despawns executed: &b0", "Per-world overrides: &bdisabled",
                "Per-item overrides: &benabled", "Blacklisted worlds: &b2", "Update interval: &b20 ticks", "updates/s: &b1.0")) {
            assertTrue(stats.contains(line), stats);
        }
    }

    @Test
    void usageAndPermissionMessages() throws Exception {
        start();
        assertTrue(run("bitemdespawn").contains("[to CONSOLE] &6Usage: /bitemdespawn <reload|stats>"));
        // An unknown subcommand gets the same usage line as no argument at all.
        assertTrue(run("bitemdespawn clear").contains("&6Usage"));
        run("join Bob");
        // Bob is not opped, so both subcommands are refused, each with its own message.
        assertTrue(run("as Bob bitemdespawn stats").contains("[to Bob] &cYou do not have permission to view stats."));
        assertTrue(run("as Bob bitemdespawn reload").contains("[to Bob] &cYou do not have permission to modify bItemDespawn."));
    }

    @Test
    void placeholdersThroughPlaceholderApi() throws Exception {
        start("timer.default-seconds", 1);
        steveOnline();
        // With a one-second timer, the first drop despawns within those 21 ticks and the second is
        // still tracked, giving 1 active and 1 despawn; the unknown %other_x% stays as typed.
        run(STEVE_DROPS, "tick 21", STEVE_DROPS, "tick");
        assertEquals("1 1 %other_x%\n", run("papi Steve %bitem_active% %bitem_despawns% %other_x%"));
    }
}
