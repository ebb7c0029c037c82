// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.command;

public abstract class Command {

    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
