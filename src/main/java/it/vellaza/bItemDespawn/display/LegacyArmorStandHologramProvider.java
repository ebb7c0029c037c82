/*
 * Shows one armor stand per template line above a dropped item, setting plain String names whose &
 * codes are turned into ChatColor codes. spawn clears any earlier stands, keeps the owner name and
 * a copy of the templates, and stacks the lines so the first template sits highest. update uses
 * the same offsets to teleport each live stand after the item and, if asked, re-renders its text
 * from the stored templates. remove deletes the stands and empties both lists, so update does
 * nothing until spawn runs again.
 */
package it.vellaza.bItemDespawn.display;

import it.vellaza.bItemDespawn.config.ConfigService;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;

/**
 * {@link HologramProvider} basato su armor stand che non usa Adventure.
 *
 * <p>Strategia: i codici {@code &X} vengono convertiti in colori ChatColor
 * prima di passarli a {@code ArmorStand.setCustomName(String)}.</p>
 */
public final class LegacyArmorStandHologramProvider implements HologramProvider {

    private static final double EXTRA_LIFT = 0.04;

    private final List<ArmorStand> stands = new ArrayList<>();
    private List<String> templates = new ArrayList<>();
    private String ownerName;

    @Override
    public void spawn(Item item, String ownerName, List<String> templates, ConfigService config,
            long remainingTicks, long totalTicks) {
        // Clearing first makes a repeated spawn replace the stands instead of adding a second set.
        remove();
        this.ownerName = ownerName;
        // A mutable copy is kept because remove clears this list.
        this.templates = new ArrayList<>(templates);
        int lineCount = templates.size();
        double spacing = config.getHologramLineSpacing();
        double baseY = config.getHologramOffset();
        double baseLift = config.getHologramBaseLift() + EXTRA_LIFT;
        Location itemLoc = item.getLocation().clone().add(0, baseLift, 0);

        for (int i = 0; i < lineCount; i++) {
            double yOff = baseY + spacing * (lineCount - 1 - i);
            String text = config.formatHologramLine(templates.get(i), item, ownerName,
                    remainingTicks, totalTicks);
            Location asLoc = itemLoc.clone().add(0, yOff, 0);
            String colorized = colorize(text);

            ArmorStand as = item.getWorld().spawn(asLoc, ArmorStand.class);
            as.setVisible(false);
            as.setMarker(true);
            as.setCustomNameVisible(true);
            as.setCustomName(colorized);
            as.setGravity(false);
            as.setPersistent(false);
            stands.add(as);
        }
    }

    @Override
    public void update(Item item, ConfigService config, long remainingTicks, long totalTicks,
            boolean refreshText) {
        if (stands.isEmpty()) return;
        double spacing = config.getHologramLineSpacing();
        double baseY = config.getHologramOffset();
        double baseLift = config.getHologramBaseLift() + EXTRA_LIFT;
        Location itemLoc = item.getLocation().clone().add(0, baseLift, 0);

        // The count comes from the stands, not the templates, so the offsets match those chosen in
        // spawn.
        int lineCount = stands.size();
        for (int i = 0; i < lineCount; i++) {
            ArmorStand as = stands.get(i);
            if (as == null || as.isDead()) continue;
            // The bound check skips the text for a stand that has no stored template.
            if (refreshText && i < templates.size()) {
                String text = config.formatHologramLine(templates.get(i), item, ownerName,
                        remainingTicks, totalTicks);
                as.setCustomName(colorize(text));
            }
            double yOff = baseY + spacing * (lineCount - 1 - i);
            try { as.teleport(itemLoc.clone().add(0, yOff, 0)); }
            catch (Exception ignored) {}
        }
    }

    @Override
    public void remove() {
        for (ArmorStand as : stands) {
            if (as != null && !as.isDead()) {
                try { as.remove(); } catch (Exception ignored) {}
            }
        }
        stands.clear();
        templates.clear();
    }

    @Override
    public boolean needsRebuild() {
        // An empty list means nothing was spawned or it was already removed, so no rebuild is
        // asked for.
        if (stands.isEmpty()) return false;
        for (ArmorStand as : stands) {
            if (as == null || as.isDead()) return true;
        }
        return false;
    }

    /** Converte le sequenze {@code &X} legacy in colori ChatColor compatibili con {@code setCustomName}. */
    private static String colorize(String text) {
        // For example, "&cHi" becomes "Hi" in red.
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
