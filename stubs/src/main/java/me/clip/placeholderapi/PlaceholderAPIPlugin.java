// Stand-in of PlaceholderAPI, written for this project: no registry here serves it.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in that the server loads under the name PlaceholderAPI. */
public final class PlaceholderAPIPlugin extends JavaPlugin {}
