/*
 * Turns strings with & colour codes into Adventure components and sends them to a command sender,
 * either as plain text or with a click action that opens a URL and a hover tooltip.
 */
package it.vellaza.bItemDespawn.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Adventure API implementation, only reached when Adventure is supported.
 * Never call this class directly; use {@link MessageUtil} instead.
 */
final class AdventureMessageHelper {

    private AdventureMessageHelper() {}

    static void send(CommandSender sender, String message) {
        // The ampersand serializer reads codes such as "&a" as styling, so "&aHi" arrives as green
        // "Hi".
        Component component = LegacyComponentSerializer.legacyAmpersand().deserialize(message);
        sender.sendMessage(component);
    }

    static void sendClickable(CommandSender sender, String text, String url, String hoverText) {
        // The tooltip is deserialized on its own so its colour codes apply inside the hover text.
        Component component = LegacyComponentSerializer.legacyAmpersand()
                .deserialize(text)
                .clickEvent(ClickEvent.openUrl(url))
                .hoverEvent(HoverEvent.showText(LegacyComponentSerializer.legacyAmpersand().deserialize(hoverText)));
        sender.sendMessage(component);
    }
}
