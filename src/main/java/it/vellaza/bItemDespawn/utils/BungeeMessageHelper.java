/*
 * Sends a player one chat line, written with & colour codes, whose every part opens a URL when
 * clicked and shows a hover text, built from the BungeeCord chat components that Spigot's player
 * API sends.
 */
package it.vellaza.bItemDespawn.utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

/**
 * BungeeCord chat implementation, only reached when Adventure is not supported.
 * Never call this class directly; use {@link MessageUtil} instead.
 */
final class BungeeMessageHelper {

    private BungeeMessageHelper() {}

    static void sendClickable(Player player, String text, String url, String hoverText) {
        BaseComponent[] components = TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', text));
        ClickEvent click = new ClickEvent(ClickEvent.Action.OPEN_URL, url);
        HoverEvent hover = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Text(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', hoverText))));
        // fromLegacyText gives one component per colour or format run, so the same click and hover
        // events go on each one; without this loop only part of the line would react.
        for (BaseComponent component : components) {
            component.setClickEvent(click);
            component.setHoverEvent(hover);
        }
        player.spigot().sendMessage(components);
    }
}
