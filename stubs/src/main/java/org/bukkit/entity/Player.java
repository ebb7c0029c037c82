// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends Entity {

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent... components) {
            // Throws here; Spigot sends the components to the player.
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
