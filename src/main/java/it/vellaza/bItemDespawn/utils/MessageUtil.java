package it.vellaza.bItemDespawn.utils;

import it.vellaza.bItemDespawn.display.VersionUtil;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Single entry point for sending messages to a {@link CommandSender}.
 *
 * <p>When Adventure is available (detected via {@link VersionUtil#ADVENTURE_SUPPORTED}) the
 * Adventure API is used through a separate class ({@link AdventureMessageHelper})
 * that is only loaded by the JVM when that branch is actually reached.
 * Otherwise plain legacy colour codes are used instead.
 *
 * <p>Callers should always use this class and never touch Adventure types directly.
 */
public final class MessageUtil {

    private MessageUtil() {}

    /**
     * Sends a plain message supporting {@code &} colour codes.
     *
     * @param sender  the command sender
     * @param message message with {@code &} colour codes
     */
    public static void send(CommandSender sender, String message) {
        if (VersionUtil.ADVENTURE_SUPPORTED) {
            AdventureMessageHelper.send(sender, message);
        } else {
            // &-codes become legacy section-sign codes, matching what the Adventure path renders.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Sends a message with a clickable link and a hover tooltip.
     *
     * <p>Without Adventure, players get a BungeeChat clickable message and
     * other senders get the text followed by the plain URL.
     *
     * @param sender    the command sender
     * @param text      display text with {@code &} colour codes
     * @param url       URL to open on click
     * @param hoverText tooltip text with {@code &} colour codes
     */
    public static void sendClickable(CommandSender sender, String text, String url, String hoverText) {
        // On the legacy path, non-player senders get no tooltip; hoverText is used only for
        // players.
        if (VersionUtil.ADVENTURE_SUPPORTED) {
            AdventureMessageHelper.sendClickable(sender, text, url, hoverText);
        } else {
            // Legacy fallback: if the sender is a player we use BungeeChat,
            // otherwise just send the URL as plain text.
            if (sender instanceof Player player) {
                BungeeMessageHelper.sendClickable(player, text, url, hoverText);
            } else {
                // The URL is joined before translation, so any & in it followed by a code
                // character is converted as well.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', text + " &7(" + url + ")"));
            }
        }
    }
}
