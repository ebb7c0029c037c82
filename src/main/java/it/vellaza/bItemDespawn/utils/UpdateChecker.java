package it.vellaza.bItemDespawn.utils;

import it.vellaza.bItemDespawn.BItemDespawn;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Checks once, off the main thread, whether a newer version of bItemDespawn is published.
 *
 * <p>{@code update-checker.url} answers the newest version as plain text. When it is higher
 * than the running version, the console is told once and each player with
 * {@code bitemdespawn.update} gets a clickable link to {@code update-checker.download-url}:
 * at once when online, otherwise on joining.
 */
public final class UpdateChecker implements Listener {

    private static final String PERMISSION_UPDATE = "bitemdespawn.update";
    // 0 stands for the SpigotMC resource id, as the bStats id in BItemDespawn does.
    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=0";
    private static final String DEFAULT_DOWNLOAD_URL = "https://www.spigotmc.org/resources/0/";
    private static final int TIMEOUT_MILLIS = 5000;

    private final BItemDespawn plugin;
    private volatile BukkitTask task;
    private String downloadUrl;
    private volatile String latestVersion;
    private volatile boolean stopped;

    public UpdateChecker(BItemDespawn plugin) {
        this.plugin = plugin;
    }

    /** Starts the check on the scheduler's async thread, unless {@code update-checker.enabled} is false. */
    public void start() {
        FileConfiguration config = this.plugin.getConfig();
        if (!config.getBoolean("update-checker.enabled", true)) return;
        String url = config.getString("update-checker.url", DEFAULT_URL);
        this.downloadUrl = config.getString("update-checker.download-url", DEFAULT_DOWNLOAD_URL);
        this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
        this.task = Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> this.check(url));
    }

    /** Cancels a check or notice still pending and stops telling players who join. */
    public void stop() {
        this.stopped = true;
        if (this.task != null) this.task.cancel();
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        this.tell(event.getPlayer());
    }

    private void check(String url) {
        String current = this.plugin.getDescription().getVersion();
        String latest;
        try {
            latest = fetch(url);
        } catch (IOException | IllegalArgumentException e) {
            if (!this.stopped) this.plugin.getLogger().warning("Could not check for updates: " + e);
            return;
        }
        if (this.stopped || compareVersions(latest, current) <= 0) return;
        this.latestVersion = latest;
        this.task = Bukkit.getScheduler().runTask(this.plugin, () -> Bukkit.getOnlinePlayers().forEach(this::tell));
        this.plugin.getLogger().info("A new version of bItemDespawn is available: " + latest
                + " (running " + current + "). Download: " + this.downloadUrl);
    }

    private void tell(Player player) {
        String latest = this.latestVersion;
        if (latest == null || !player.hasPermission(PERMISSION_UPDATE)) return;
        MessageUtil.sendClickable(player, "&bbItemDespawn &7" + latest + " is available &8(running "
                        + this.plugin.getDescription().getVersion() + ")&7. &bClick to download.",
                this.downloadUrl, "&7Open " + this.downloadUrl);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!answer.matches("\\d{1,9}(\\.\\d{1,9})*")) throw new IOException("the answer is not a version number");
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    /** Compares dotted versions part by part as numbers; a part's text after its digits is ignored, a missing part is 0. */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(versionPart(left, i), versionPart(right, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
