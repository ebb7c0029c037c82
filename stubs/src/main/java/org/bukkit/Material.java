// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit;

import java.util.Locale;

public enum Material {
    DIAMOND, DIAMOND_SWORD, STONE, COBBLESTONE, DIRT, OAK_LOG, IRON_INGOT, GOLD_INGOT, ROTTEN_FLESH, NETHERRACK;

    /** Finds a material by name, case-insensitively, with or without "minecraft:", spaces as underscores. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
