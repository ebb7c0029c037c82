package it.vellaza.bItemDespawn.display;

/**
 * Probe soft-fail per classi/metodi dell'API che dipendono dalla versione del server.
 * Tutti i campi vengono calcolati una sola volta (statici) e
 * cached: niente reflection su hot path.
 */
public final class VersionUtil {

    /**
     * Holds only static probes, so it is never instantiated.
     */
    private VersionUtil() {}

    /** {@code org.bukkit.entity.TextDisplay} (Display Entity API). */
    public static final boolean TEXT_DISPLAY_SUPPORTED = probe(
            "org.bukkit.entity.TextDisplay");

    /** {@code Display.Brightness} per il controllo brightness hologram. */
    public static final boolean BRIGHTNESS_SUPPORTED = probe(
            "org.bukkit.entity.Display$Brightness");

    /** {@code setShadowed(boolean)} su TextDisplay. */
    public static final boolean SHADOWED_SUPPORTED = probeMethod(
            "org.bukkit.entity.TextDisplay", "setShadowed",
            new Class<?>[]{boolean.class});

    /** {@code setTeleportDuration(int)} su TextDisplay. */
    public static final boolean TELEPORT_DURATION_SUPPORTED = probeMethod(
            "org.bukkit.entity.TextDisplay", "setTeleportDuration",
            new Class<?>[]{int.class});

    /** Adventure API. */
    public static final boolean ADVENTURE_SUPPORTED = probe(
            "net.kyori.adventure.text.Component");

    /** {@code org.bukkit.event.entity.EntityPickupItemEvent}. */
    public static final boolean ENTITY_PICKUP_SUPPORTED = probe(
            "org.bukkit.event.entity.EntityPickupItemEvent");

    /** {@code org.bukkit.event.entity.ItemMergeEvent}. */
    public static final boolean ITEM_MERGE_SUPPORTED = probe(
            "org.bukkit.event.entity.ItemMergeEvent");

    /**
     * Class.forName also initializes the class. Only ClassNotFoundException maps to false.
     */
    private static boolean probe(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Exception covers both a missing class and NoSuchMethodException. getMethod sees public
     * methods only, including inherited ones. Each result is computed once during static
     * initialization.
     */
    private static boolean probeMethod(String className, String method, Class<?>... params) {
        try {
            Class<?> clazz = Class.forName(className);
            clazz.getMethod(method, params);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
