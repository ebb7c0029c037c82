package it.vellaza.bItemDespawn.display;

import it.vellaza.bItemDespawn.config.ConfigService;

import java.util.List;

import org.bukkit.entity.Item;

/**
 * Strategia di rendering dell'ologramma sopra un item.
 *
 * <p>Ogni provider gestisce le entità di hologram (una per riga) associate a un singolo
 * {@link Item}.</p>
 */
public interface HologramProvider {

    /**
     * Crea le entità di display sopra {@code item}.
     *
     * @param item           item appena droppato
     * @param ownerName      nome plain del player proprietario
     * @param templates      template di testo (n righe; pronto per essere passato a
     *                       {@link ConfigService#formatHologramLine})
     * @param config         configurazione (offset, brightness, shadowed, …)
     * @param remainingTicks tick rimasti al despawn
     * @param totalTicks     ttl totale
     */
    void spawn(Item item, String ownerName, List<String> templates, ConfigService config,
            long remainingTicks, long totalTicks);

    /**
     * Aggiorna la posizione e (se {@code refreshText=true}) il testo.
     */
    void update(Item item, ConfigService config, long remainingTicks, long totalTicks,
            boolean refreshText);

    /** Rimuove le entità di display. No-op se già rimosse. */
    void remove();

    /**
     * Indica se il provider ha perso una delle sue entità e va ricreato.
     *
     * @return {@code true} se almeno un'entità non esiste più o non è più valida
     */
    boolean needsRebuild();
}
