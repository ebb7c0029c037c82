package it.vellaza.bItemDespawn.display;

/**
 * Factory di {@link HologramProvider}.
 */
@FunctionalInterface
public interface HologramProviderFactory {

    /** Crea un nuovo provider. */
    HologramProvider create();
}
