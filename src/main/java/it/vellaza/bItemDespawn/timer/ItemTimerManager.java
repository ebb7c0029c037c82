/*
 * Owns every active item timer, keyed by entity UUID, and drives them all from one repeating
 * scheduler task. The task runs every followTicks and advances each timer by that many ticks. It
 * drops timers whose items are no longer valid, and it removes items whose countdown reached zero,
 * counting those as despawns. Both intervals come from config scaled by smoothness, so
 * reloadTiming must run after config changes for new intervals to apply. Listeners call
 * registerItem, hasTimer and cancelTimer, and placeholders read the counts.
 */
package it.vellaza.bItemDespawn.timer;

import it.vellaza.bItemDespawn.config.ConfigService;
import it.vellaza.bItemDespawn.display.HologramProviderFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ItemTimerManager {
  private final JavaPlugin plugin;
  private final ConfigService configService;
  private HologramProviderFactory providerFactory;

  private final Map<UUID, ItemTimer> timers = new HashMap<>();

  /**
   * updateTicks is how often hologram text refreshes, while followTicks is both the task period
   * and the ticks subtracted per run.
   */
  private long updateTicks;
  private long followTicks;

  private BukkitTask task;
  private long despawnedCount;

  public ItemTimerManager(JavaPlugin plugin, ConfigService configService, HologramProviderFactory providerFactory) {
    this.plugin = plugin;
    this.configService = configService;
    this.providerFactory = providerFactory;

    applyTimingFromConfig();
    startScheduler();
  }

  public void reloadTiming() {
    applyTimingFromConfig();
    // The old task is cancelled before a new one starts; otherwise both would run and timers would
    // count down twice per period.
    if (task != null) task.cancel();
    startScheduler();
  }

  /**
   * Only displays spawned later use the new factory; call rebuildHolograms to apply it to existing
   * timers.
   */
  public void updateFactory(HologramProviderFactory factory) {
    this.providerFactory = factory;
  }

  private void applyTimingFromConfig() {
    // Higher smoothness shortens both intervals; the 0.1 floor prevents division by zero. With
    // update 20, follow 2 and smoothness 2, updateTicks becomes 10 and followTicks 1.
    float smooth = Math.max(0.1f, configService.getHologramSmoothness());
    this.updateTicks = Math.max(1, Math.round(configService.getHologramUpdateTicks() / smooth));
    this.followTicks = Math.max(1, Math.round(configService.getHologramFollowTicks() / smooth));
  }

  private void startScheduler() {
    this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, followTicks, followTicks);
  }

  public void registerItem(Item item, String ownerName) {
    if (item == null || !item.isValid()) return;
    UUID id = item.getUniqueId();
    // A second registration of the same entity is ignored, so its countdown is not reset.
    if (timers.containsKey(id)) return;

    long durationSeconds = configService.getDurationFor(item.getItemStack().getType(), item.getWorld().getName());
    // Seconds are converted at 20 ticks per second, with a floor of one second; a duration of 0 or
    // less gives 20 ticks.
    long totalTicks = Math.max(20, durationSeconds * 20L);

    ItemTimer timer = new ItemTimer(item, ownerName, totalTicks);
    timer.spawnDisplays(providerFactory, configService);
    timers.put(id, timer);
  }

  public boolean hasTimer(Item item) {
    return item != null && timers.containsKey(item.getUniqueId());
  }

  public void cancelTimer(Item item) {
    if (item == null) return;
    ItemTimer timer = timers.remove(item.getUniqueId());
    if (timer != null) {
      timer.removeDisplays();
    }
  }

  /**
   * Respawns each hologram with the current factory and config, keeping each timer's remaining
   * time.
   */
  public void rebuildHolograms() {
    for (ItemTimer timer : timers.values()) {
      timer.spawnDisplays(providerFactory, configService);
    }
  }

  /**
   * Stops the task first so no tick runs while the timers are being cleared.
   */
  public void shutdown() {
    if (task != null) task.cancel();
    for (ItemTimer timer : timers.values()) {
      timer.removeDisplays();
    }
    timers.clear();
  }

  private void tick() {
    if (timers.isEmpty()) return;

    Iterator<Map.Entry<UUID, ItemTimer>> iterator = timers.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<UUID, ItemTimer> entry = iterator.next();
      ItemTimer timer = entry.getValue();
      // The item left the world some other way, so only its hologram needs removing.
      if (!timer.getItem().isValid()) {
        timer.removeDisplays();
        iterator.remove();
        continue;
      }

      timer.tick(providerFactory, followTicks, updateTicks, configService);

      if (timer.isFinished()) {
        despawnedCount++;
        timer.removeDisplays();
        if (timer.getItem().isValid()) {
          // The item is removed here instead of despawning naturally, after its hologram.
          timer.getItem().remove();
        }
        // Removal goes through the iterator, because changing the map directly during the loop
        // would throw ConcurrentModificationException.
        iterator.remove();
      }
    }
  }

  public int getActiveTimerCount() {
    return timers.size();
  }

  public long getDespawns() {
    return despawnedCount;
  }

  public long getUpdateIntervalTicks() {
    return updateTicks;
  }

  /**
   * Each timer refreshes text once per updateTicks, so with 5 timers and updateTicks 10 this gives
   * 5 × 2 = 10 refreshes per second.
   */
  public double getEstimatedUpdatesPerSecond() {
    if (timers.isEmpty()) return 0.0D;
    return timers.size() * (20.0D / updateTicks);
  }
}
