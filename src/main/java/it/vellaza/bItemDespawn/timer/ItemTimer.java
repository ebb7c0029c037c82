/*
 * Holds one item's countdown, its owner name and its optional hologram. ItemTimerManager calls
 * tick with the ticks elapsed since the last run. The countdown only falls and never goes below
 * zero. Hologram text is refreshed only once enough ticks have built up, while other display
 * updates happen on every tick. removeDisplays must run before a timer is discarded, or its
 * hologram stays in the world.
 */
package it.vellaza.bItemDespawn.timer;

import it.vellaza.bItemDespawn.config.ConfigService;
import it.vellaza.bItemDespawn.display.HologramProvider;
import it.vellaza.bItemDespawn.display.HologramProviderFactory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Item;

public final class ItemTimer {
  private final Item item;
  private final String ownerName;
  private final long totalTicks;
  private long remainingTicks;
  private long ticksSinceTextRefresh;
  private List<String> templates = new ArrayList<>();
  private HologramProvider provider;

  public ItemTimer(Item item, String ownerName, long totalTicks) {
    this.item = item;
    this.ownerName = ownerName;
    this.totalTicks = totalTicks;
    this.remainingTicks = totalTicks;
  }

  public Item getItem() {
    return item;
  }

  public boolean isFinished() {
    return remainingTicks <= 0;
  }

  public void spawnDisplays(HologramProviderFactory factory, ConfigService config) {
    removeDisplays();

    if (!config.isHologramEnabled()) return;

    // A null owner, or one that reads "unknown" in any case after trimming, selects the
    // unknown-owner lines.
    List<String> lines = ownerName == null || "unknown".equalsIgnoreCase(ownerName.trim())
        ? config.getHologramUnknownLines() : config.getHologramLines();
    // With no lines, provider stays null, so tick makes no display calls for this timer.
    if (lines.isEmpty()) return;

    // Copied so that the held templates don't share the config's list.
    templates = new ArrayList<>(lines);
    provider = factory.create();
    provider.spawn(item, ownerName, templates, config, remainingTicks, totalTicks);
  }

  public void removeDisplays() {
    if (provider != null) {
      provider.remove();
      provider = null;
    }
    templates.clear();
  }

  public void tick(HologramProviderFactory factory, long elapsedTicks, long textRefreshTicks, ConfigService config) {
    // Clamped at zero; for example, 3 remaining minus 5 elapsed gives 0, not -2.
    remainingTicks = Math.max(0, remainingTicks - elapsedTicks);
    ticksSinceTextRefresh += elapsedTicks;

    // Text refreshes once the built-up ticks reach the interval, which is at least 1, and always
    // at zero so the final value shows. With an interval of 10 and 5 ticks per call, every second
    // call refreshes.
    boolean refreshText = ticksSinceTextRefresh >= Math.max(1, textRefreshTicks) || remainingTicks == 0;

    if (provider != null) {
      // A provider asking for a rebuild is respawned from the current config instead of updated,
      // keeping the remaining time.
      if (provider.needsRebuild()) {
        spawnDisplays(factory, config);
      } else {
        provider.update(item, config, remainingTicks, totalTicks, refreshText);
      }
    }

    if (refreshText) {
      ticksSinceTextRefresh = 0;
    }
  }
}
