// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
