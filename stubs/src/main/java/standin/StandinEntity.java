// Stand-in of the Paper server's entities, written for this project: no registry here serves Paper.
package standin;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

/** An entity of the stand-in server: it keeps what is set on it, so that the console can show it. */
abstract class StandinEntity implements Entity {

    final StandinServer server;
    final int id;
    private final UUID uuid = UUID.randomUUID();
    private Location location;
    private boolean dead;
    boolean persistent = true;

    StandinEntity(StandinServer server, Location location) {
        this.server = server;
        this.location = location.clone();
        this.id = server.register(this);
    }

    /** One line of the console's entity list: id, type, world, x y z, and "persistent" if the world would save it. */
    String describe() {
        return String.format(Locale.ROOT, "#%d %s %s %.2f %.2f %.2f", id, getClass().getSimpleName().replace("Entity", ""),
                getWorld().getName(), location.getX(), location.getY(), location.getZ()) + (persistent ? " persistent" : "");
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean isValid() { return !dead; }
    @Override public boolean isDead() { return dead; }
    @Override public void remove() { dead = true; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }

    /**
     * Always returns true here. Paper returns false for a removed entity or one carrying
     * passengers.
     */
    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override public void sendMessage(String message) { server.print("[to " + getName() + "] " + message); }
    @Override public void sendMessage(Component message) { sendMessage(StandinServer.show(message)); }
    @Override public boolean hasPermission(String name) { return false; }
    /**
     * Ignores any custom name, so an armour stand keeps the name ArmorStand. Paper's getName gives
     * the custom name when one is set.
     */
    @Override public String getName() { return getClass().getSimpleName().replace("Entity", ""); }

    static final class ItemEntity extends StandinEntity implements Item {
        private final ItemStack stack;
        private final UUID thrower;

        ItemEntity(StandinServer server, Location location, ItemStack stack, UUID thrower) {
            super(server, location);
            this.stack = stack;
            this.thrower = thrower;
        }

        @Override public ItemStack getItemStack() { return stack; }
        @Override public UUID getThrower() { return thrower; }
        @Override String describe() { return super.describe() + " " + stack.getType() + " x" + stack.getAmount(); }
    }

    static final class ArmorStandEntity extends StandinEntity implements ArmorStand {
        boolean visible = true;
        boolean marker;
        boolean customNameVisible;
        boolean gravity = true;
        String customName;

        ArmorStandEntity(StandinServer server, Location location) { super(server, location); }

        @Override public void setVisible(boolean visible) { this.visible = visible; }
        @Override public void setMarker(boolean marker) { this.marker = marker; }
        @Override public void setCustomNameVisible(boolean flag) { this.customNameVisible = flag; }
        @Override public void setCustomName(String name) { this.customName = name; }
        @Override public void setGravity(boolean gravity) { this.gravity = gravity; }

        @Override
        String describe() {
            return super.describe() + " name=\"" + customName + "\"" + (visible ? "" : " invisible") + (marker ? " marker" : "");
        }
    }

    static final class TextDisplayEntity extends StandinEntity implements TextDisplay {
        Component text = Component.empty();
        Billboard billboard = Billboard.FIXED;
        Transformation transformation;
        int interpolationDelay;
        int interpolationDuration;
        int teleportDuration;
        Brightness brightness;
        boolean seeThrough;
        boolean defaultBackground = true;
        boolean shadowed;
        Color background;

        TextDisplayEntity(StandinServer server, Location location) { super(server, location); }

        @Override public void text(Component text) { this.text = text; }
        @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
        @Override public void setTransformation(Transformation transformation) { this.transformation = transformation; }
        @Override public void setInterpolationDelay(int ticks) { this.interpolationDelay = ticks; }
        @Override public void setInterpolationDuration(int duration) { this.interpolationDuration = duration; }
        @Override public void setBrightness(Brightness brightness) { this.brightness = brightness; }
        @Override public void setTeleportDuration(int duration) { this.teleportDuration = duration; }
        @Override public void setSeeThrough(boolean enabled) { this.seeThrough = enabled; }
        @Override public void setDefaultBackground(boolean enabled) { this.defaultBackground = enabled; }
        @Override public void setBackgroundColor(Color color) { this.background = color; }
        @Override public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }

        @Override
        String describe() {
            return super.describe() + " text=\"" + StandinServer.show(text) + "\""
                    + (transformation == null ? "" : " y=" + transformation.getTranslation().y);
        }
    }

    static final class PlayerEntity extends StandinEntity implements Player {
        private final String name;

        PlayerEntity(StandinServer server, Location location, String name) {
            super(server, location);
            this.name = name;
        }

        @Override public String getName() { return name; }
        @Override public boolean hasPermission(String permission) { return server.hasPermission(name, permission); }
        @Override String describe() { return super.describe() + " " + name; }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent... components) {
                    String text = TextComponent.toLegacyText(components).replace('\u00A7', '&');
                    // Only the first component's click and hover events are shown; those on later
                    // components are dropped from the printed line.
                    ClickEvent click = components.length > 0 ? components[0].getClickEvent() : null;
                    HoverEvent hover = components.length > 0 ? components[0].getHoverEvent() : null;
                    if (click != null) text += " [click: " + click.getValue() + "]";
                    // Hover text is shown only when the first hover content holds a BaseComponent
                    // array; a hover value of any other kind prints nothing.
                    if (hover != null && hover.getContents().get(0) instanceof Text hoverText
                            && hoverText.getValue() instanceof BaseComponent[] parts) {
                        text += " [hover: " + TextComponent.toLegacyText(parts).replace('\u00A7', '&') + "]";
                    }
                    PlayerEntity.this.sendMessage(text);
                }
            };
        }
    }
}
