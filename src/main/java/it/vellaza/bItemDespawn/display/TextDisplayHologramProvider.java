package it.vellaza.bItemDespawn.display;

import it.vellaza.bItemDespawn.config.ConfigService;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Implementazione di {@link HologramProvider} basata su {@link TextDisplay}.
 *
 * <p>Caratteristiche:
 * <ul>
 *   <li>{@code setShadowed} configurabile.</li>
 *   <li>{@code setSeeThrough(true)} → visibile attraverso blocchi.</li>
 *   <li>Background rimosso via
 *       {@code setDefaultBackground(false)} + {@code setBackgroundColor(ARGB(0,0,0,0))}.</li>
 *   <li>Brightness configurabile.</li>
 *   <li>Interpolation e teleport duration configurabili per seguire l'item in modo fluido.</li>
 * </ul></p>
 *
 * <p>Il testo viene convertito in Component Adventure via
 * {@link LegacyComponentSerializer#legacyAmpersand()}, quindi supporta i codici {@code &X}.</p>
 */
public final class TextDisplayHologramProvider implements HologramProvider {

    /** Sollevamento verticale aggiuntivo (in blocchi) sommato al base lift configurato. */
    private static final double EXTRA_LIFT = 0.04;

    private final List<TextDisplay> displays = new ArrayList<>();
    private List<String> templates = List.of();
    private String ownerName;

    @Override
    public void spawn(Item item, String ownerName, List<String> templates, ConfigService config,
            long remainingTicks, long totalTicks) {
        remove();
        this.ownerName = ownerName;
        this.templates = List.copyOf(templates);
        final int lineCount = templates.size();
        final double spacing = config.getHologramLineSpacing();
        final double baseY = config.getHologramOffset();
        final double baseLift = config.getHologramBaseLift() + EXTRA_LIFT;
        final Location itemLoc = item.getLocation().clone().add(0, baseLift, 0);

        // Interpolation/teleport duration scalate dalla smoothness. Clamp a >= 0.
        final float smoothness = Math.max(0.1f, config.getHologramSmoothness());
        final int interp = Math.max(0, Math.round(config.getHologramInterpolationDuration() * smoothness));
        // Stays 0 where setTeleportDuration does not exist, and is then never applied.
        final int tpDur = VersionUtil.TELEPORT_DURATION_SUPPORTED
                ? Math.max(0, Math.round(config.getHologramTeleportDuration() * smoothness)) : 0;

        // Brightness uniforme per tutte le righe.
        final float brightnessLevel = Math.max(0f, Math.min(1f, config.getHologramBrightness()));
        // Maps 0..1 onto light levels 0..15. Example: 0.5 gives round(7.5) = 8, used for both
        // block and sky light.
        final int light = Math.round(brightnessLevel * 15f);

        final boolean shadowed = config.isHologramShadowed();

        for (int i = 0; i < lineCount; i++) {
            // Tutte le righe condividono la posizione dell'item; lo sfasamento verticale sta nella transformation.
            final float yOff = (float) (baseY + spacing * (lineCount - 1 - i));
            final String rawLine = config.formatHologramLine(templates.get(i), item, ownerName,
                    remainingTicks, totalTicks);
            final TextComponent component = LEGACY.deserialize(rawLine);

            // The spawn consumer configures the display before it enters the world.
            final TextDisplay td = itemLoc.getWorld().spawn(itemLoc, TextDisplay.class, display -> {
                display.text(component);
                display.setBillboard(Display.Billboard.CENTER);
                display.setSeeThrough(true);
                display.setPersistent(false);
                // Sfondo completamente trasparente: niente riquadro del client.
                try { display.setDefaultBackground(false); } catch (Throwable ignored) {}
                try { display.setBackgroundColor(TRANSPARENT); } catch (Throwable ignored) {}
                // A zero angle is the identity rotation. One instance serves as both the left and
                // the right rotation.
                AxisAngle4f noRot = new AxisAngle4f(0f, 0f, 0f, 1f);
                display.setTransformation(new Transformation(
                        new Vector3f(0f, yOff, 0f),
                        noRot,
                        new Vector3f(1f, 1f, 1f),
                        noRot));
                // A delay of 0 starts each transformation change interpolating immediately.
                display.setInterpolationDelay(0);
                display.setInterpolationDuration(interp);
                try { display.setBrightness(new Display.Brightness(light, light)); } catch (Throwable ignored) {}
                try { display.setShadowed(shadowed); } catch (Throwable ignored) {}
                // setTeleportDuration invocato via reflection: non presente su tutte le versioni (vedi VersionUtil).
                if (VersionUtil.TELEPORT_DURATION_SUPPORTED) {
                    // Looked up per display. Any reflective failure is ignored, leaving the
                    // server's default duration.
                    try { TextDisplay.class.getMethod("setTeleportDuration", int.class)
                            .invoke(display, tpDur); } catch (Throwable ignored) {}
                }
            });
            displays.add(td);
        }
    }

    @Override
    public void update(Item item, ConfigService config, long remainingTicks, long totalTicks,
            boolean refreshText) {
        if (displays.isEmpty()) return;
        // Only the lift is read here. All lines are teleported to the same point because their
        // offsets live in the transformation.
        final double baseLift = config.getHologramBaseLift() + EXTRA_LIFT;
        final Location itemLoc = item.getLocation().clone().add(0, baseLift, 0);

        for (int i = 0; i < displays.size(); i++) {
            TextDisplay td = displays.get(i);
            if (td == null || td.isDead()) continue;
            if (refreshText && i < templates.size()) {
                String rawLine = config.formatHologramLine(templates.get(i), item, ownerName,
                        remainingTicks, totalTicks);
                td.text(LEGACY.deserialize(rawLine));
            }
            // Se il teleport fallisce lo si ignora.
            try { td.teleport(itemLoc); } catch (Throwable ignored) {}
        }
    }

    @Override
    public void remove() {
        for (TextDisplay td : displays) {
            if (td != null && !td.isDead()) {
                try { td.remove(); } catch (Throwable ignored) {}
            }
        }
        displays.clear();
    }

    @Override
    public boolean needsRebuild() {
        if (displays.isEmpty()) return false;
        for (TextDisplay td : displays) {
            if (td == null || td.isDead()) return true;
        }
        return false;
    }

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    /**
     * Alpha 0 makes the background fully transparent whatever the RGB values are.
     */
    private static final Color TRANSPARENT = Color.fromARGB(0, 0, 0, 0);
}
