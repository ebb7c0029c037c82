// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
