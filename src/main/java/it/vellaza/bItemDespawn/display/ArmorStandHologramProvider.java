package it.vellaza.bItemDespawn.display;

import it.vellaza.bItemDespawn.config.ConfigService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;

/**
 * {@link HologramProvider} basato su armor stand invisibili e marker. Il nome viene impostato con
 * {@code setCustomName(Component)} cercato via reflection; se il metodo non esiste si ricade sul
 * setter legacy {@code setCustomName(String)}.
 *
 * <p>Ogni riga viene renderizzata con un {@link ArmorStand} dedicato, col primo template in
 * cima (vedi {@link it.vellaza.bItemDespawn.config.ConfigService#getHologramOffset()}).</p>
 *
 * <p>Gli armor stand sono entità indipendenti: seguono l'item venendo teleportati ad ogni
 * {@link #update}.</p>
 */
public final class ArmorStandHologramProvider implements HologramProvider {

    /** Sollevamento verticale aggiuntivo (in blocchi) sommato al base lift configurato. */
    private static final double EXTRA_LIFT = 0.04;

    private final List<ArmorStand> stands = new ArrayList<>();
    private List<String> templates = List.of();
    private String ownerName;

    @Override
    public void spawn(Item item, String ownerName, List<String> templates, ConfigService config,
            long remainingTicks, long totalTicks) {
        // Clears any stands from a previous spawn first, so a respawn on the same provider never
        // leaves orphan entities in the world.
        remove();
        this.ownerName = ownerName;
        // Copied so later changes to the caller's list cannot alter what update() re-renders.
        // List.copyOf rejects null elements.
        this.templates = List.copyOf(templates);
        final int lineCount = templates.size();
        final double spacing = config.getHologramLineSpacing();
        final double baseY = config.getHologramOffset();
        final double baseLift = config.getHologramBaseLift() + EXTRA_LIFT;
        final Location itemLoc = item.getLocation().clone().add(0, baseLift, 0);

        for (int i = 0; i < lineCount; i++) {
            // The first template gets the highest offset. Example: 3 lines, spacing 0.25, offset 0
            // gives i=0 at 0.5, i=1 at 0.25 and i=2 at 0.0 above the lifted item position.
            final double yOff = baseY + spacing * (lineCount - 1 - i);
            final String text = config.formatHologramLine(templates.get(i), item, ownerName,
                    remainingTicks, totalTicks);
            final Component component = LEGACY.deserialize(text);
            final Location asLoc = itemLoc.clone().add(0, yOff, 0);

            // Properties are set in the spawn consumer, which runs before the entity is added to
            // the world, so the stand never appears unconfigured.
            ArmorStand as = item.getWorld().spawn(asLoc, ArmorStand.class, stand -> {
                stand.setVisible(false);
                stand.setMarker(true);
                stand.setCustomNameVisible(true);
                // Not saved with the chunk, so stands do not outlive a restart as orphans.
                stand.setPersistent(false);
                applyName(stand, component);
            });
            stands.add(as);
        }
    }

    @Override
    public void update(Item item, ConfigService config, long remainingTicks, long totalTicks,
            boolean refreshText) {
        if (stands.isEmpty()) return;
        final double spacing = config.getHologramLineSpacing();
        final double baseY = config.getHologramOffset();
        final double baseLift = config.getHologramBaseLift() + EXTRA_LIFT;
        final Location itemLoc = item.getLocation().clone().add(0, baseLift, 0);

        // Positions are based on the spawned count, not on live stands, so a dead line leaves a
        // gap instead of shifting the others.
        int lineCount = stands.size();
        for (int i = 0; i < lineCount; i++) {
            ArmorStand as = stands.get(i);
            // Dead stands are only skipped here. needsRebuild() is what reports them.
            if (as == null || as.isDead()) continue;
            if (refreshText && i < templates.size()) {
                String text = templates.get(i);
                String rendered = config.formatHologramLine(text, item, ownerName,
                        remainingTicks, totalTicks);
                applyName(as, LEGACY.deserialize(rendered));
            }
            double yOff = baseY + spacing * (lineCount - 1 - i);
            // A failing teleport is swallowed so one stand cannot stop the others from moving.
            try { as.teleport(itemLoc.clone().add(0, yOff, 0)); }
            catch (Throwable ignored) {}
        }
    }

    @Override
    public void remove() {
        for (ArmorStand as : stands) {
            if (as != null && !as.isDead()) {
                try { as.remove(); } catch (Throwable ignored) {}
            }
        }
        // Cleared even if some removals threw, so the list never keeps stale references.
        stands.clear();
    }

    @Override
    public boolean needsRebuild() {
        // An empty list means never spawned, already removed, or zero templates. Returning true
        // here would trigger endless rebuilds.
        if (stands.isEmpty()) return false;
        for (ArmorStand as : stands) {
            if (as == null || as.isDead()) return true;
        }
        return false;
    }

    /**
     * Imposta il nome sull'armor stand preferendo la variante che accetta {@link Component}.
     * Se non disponibile ricade sul setter legacy {@code setCustomName(String)}
     * convertendo il Component in stringa via serializzatore legacy.
     */
    private static void applyName(ArmorStand as, Component component) {
        try {
            // Looked up on every call against the runtime class. Any failure, including a missing
            // method, falls through to the String setter.
            Method m = as.getClass().getMethod("setCustomName", Component.class);
            m.invoke(as, component);
            return;
        } catch (Throwable ignored) {}
        try {
            // Serializes back to '&' codes, then translates them into section-sign colours for the
            // legacy setter.
            as.setCustomName(ChatColor.translateAlternateColorCodes('&',
                    LEGACY.serialize(component)));
        } catch (Throwable ignored) {}
    }

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
}
