// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

public interface TextDisplay extends Display {

    void text(Component text);

    void setSeeThrough(boolean enabled);

    void setDefaultBackground(boolean enabled);

    void setBackgroundColor(Color color);

    void setShadowed(boolean shadowed);
}
