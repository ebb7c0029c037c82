// Stand-in of the Paper server, written for this project: no registry here serves Paper.
// It loads plug-in jars, runs their events, ticks and commands, and takes console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandinServer implements Server, PluginManager, BukkitScheduler {

    private final PrintStream out;
    private final JavaPluginLoader loader;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<Integer, StandinEntity> entities = new LinkedHashMap<>();
    private final Map<String, StandinEntity.PlayerEntity> players = new LinkedHashMap<>();
    private final List<Task> tasks = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async task");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender console = new Console();
    private volatile long currentTick;

    /** A server whose plugins/ folder lies in folder and whose console prints to out. */
    public StandinServer(File folder, PrintStream out) {
        this.out = out;
        this.loader = new JavaPluginLoader(this, new File(folder, "plugins"), out);
        Bukkit.setServer(this);
    }

    /** java -jar server.jar plugin.jar...: starts in the current folder, reads console lines until stop, then exits as a server does. */
    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."), System.out);
        List<ClassLoader> loaders = new ArrayList<>();
        for (String jar : args) {
            loaders.add(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandinServer.class.getClassLoader()));
        }
        server.start(loaders.toArray(new ClassLoader[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
        System.exit(0);
    }

    /** Loads PlaceholderAPI and the plug-in that each class loader holds, then calls onLoad and onEnable. */
    public void start(ClassLoader... pluginLoaders) throws Exception {
        print("Starting the stand-in Paper server " + getVersion());
        add(loader.initPlugin(new PlaceholderAPIPlugin(), new PluginDescriptionFile("PlaceholderAPI", "2.11.6",
                PlaceholderAPIPlugin.class.getName()), getClass().getClassLoader()));
        // Plug-ins load and enable in argument order after PlaceholderAPI. Paper orders them by
        // the depend and softdepend lists of plugin.yml.
        for (ClassLoader pluginLoader : pluginLoaders) {
            add(loader.loadPlugin(pluginLoader));
        }
        for (JavaPlugin plugin : plugins.values()) plugin.onLoad();
        for (JavaPlugin plugin : plugins.values()) loader.enablePlugin(plugin);
        print("Done: " + plugins.keySet() + " enabled. Type a console line, or stop.");
    }

    private void add(JavaPlugin plugin) {
        PluginDescriptionFile description = plugin.getDescription();
        plugins.put(description.getName(), plugin);
        // Only the plain names are registered, lower-cased. Aliases and the plugin:command form
        // that Paper also accepts are not registered.
        description.getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name)));
        description.getPermissions().forEach((name, settings) -> permissionDefaults.put(name, settings.get("default")));
    }

    /** Disables the plug-ins in reverse order, with their listeners and tasks. */
    public void stop() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            loader.disablePlugin(plugin);
            HandlerList.unregisterAll(plugin);
            tasks.removeIf(task -> task.plugin == plugin);
        }
        async.shutdownNow();
        print("Server stopped.");
    }

    void print(String line) { out.println(line); }

    int register(StandinEntity entity) {
        int id = entities.size() + 1;
        entities.put(id, entity);
        return id;
    }

    boolean hasPermission(String player, String permission) {
        // Operators get every permission, and others get only those whose plugin.yml default is
        // the boolean true. In Paper a false default is denied even to operators, and a not op
        // default grants the permission to non-operators.
        return ops.contains(player.toLowerCase(Locale.ROOT)) || Boolean.TRUE.equals(permissionDefaults.get(permission));
    }

    /** A component as legacy &amp; text, with its click URL and hover text when it has them. */
    static String show(Component component) {
        LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();
        String text = legacy.serialize(component);
        ClickEvent click = component.clickEvent();
        HoverEvent<?> hover = component.hoverEvent();
        if (click != null) text += " [click: " + click.value() + "]";
        if (hover != null && hover.value() instanceof Component hoverText) text += " [hover: " + legacy.serialize(hoverText) + "]";
        return text;
    }

    /** Runs one console line; see the README for the lines it takes. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "" -> { }
                case "op" -> {
                    ops.add(words[1].toLowerCase(Locale.ROOT));
                    print("Made " + words[1] + " a server operator");
                }
                case "join" -> join(words[1], words.length > 2 ? words[2] : "world");
                case "drop" -> drop(player(words[1]), words);
                case "spawn" -> spawnItem(new StandinEntity.ItemEntity(this, new Location(world(words[1]), 0, 64, 0),
                        stack(words, 2), null));
                case "pickup" -> pickup(player(words[1]), item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : Integer.MAX_VALUE);
                case "merge" -> merge(item(words[1]), item(words[2]));
                case "move" -> {
                    Entity entity = entity(words[1]);
                    entity.teleport(new Location(entity.getWorld(), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                    print("Moved " + describe(entity));
                }
                case "kill" -> {
                    Entity entity = entity(words[1]);
                    entity.remove();
                    print("Killed " + describe(entity));
                }
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++) tick();
                    print("Ran " + count + " tick(s); now at tick " + currentTick);
                }
                case "entities" -> entities.values().stream().filter(Entity::isValid).forEach(entity -> print(entity.describe()));
                case "papi" -> print(PlaceholderAPI.setPlaceholders(player(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
                case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> dispatch(console, words);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Could not run '" + line.trim() + "': " + e.getMessage());
        }
    }

    private void join(String name, String worldName) {
        StandinEntity.PlayerEntity player = new StandinEntity.PlayerEntity(this, new Location(world(worldName), 0, 64, 0), name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined " + worldName + " as " + describe(player));
        HandlerList.call(new PlayerJoinEvent(player));
    }

    /** drop player material [amount] [display name...]: PlayerDropItemEvent, then ItemSpawnEvent. */
    private void drop(Player player, String[] words) {
        StandinEntity.ItemEntity item = new StandinEntity.ItemEntity(this, player.getLocation(), stack(words, 2), player.getUniqueId());
        if (words.length > 4) {
            String name = String.join(" ", Arrays.copyOfRange(words, 4, words.length));
            item.getItemStack().setItemMeta(new DisplayName(name));
        }
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        HandlerList.call(event);
        if (event.isCancelled()) {
            // A cancelled drop just removes the item. In Paper the stack goes back to the player's
            // inventory.
            item.remove();
            print("The drop was cancelled");
            return;
        }
        print(player.getName() + " dropped " + describe(item));
        spawnItem(item);
    }

    private void spawnItem(StandinEntity.ItemEntity item) {
        ItemSpawnEvent event = new ItemSpawnEvent(item);
        HandlerList.call(event);
        if (event.isCancelled()) {
            item.remove();
            print("The item spawn was cancelled");
        } else {
            print("Spawned " + describe(item));
        }
    }

    /** The player takes as many of the stack as room allows; the rest stays on the ground. */
    private void pickup(Player player, StandinEntity.ItemEntity item, int room) {
        int amount = item.getItemStack().getAmount();
        int remaining = Math.max(0, amount - room);
        // Only EntityPickupItemEvent fires, and no inventory gains the items. Paper also fires the
        // deprecated PlayerPickupItemEvent first and puts the taken items in the player's
        // inventory.
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, remaining);
        HandlerList.call(event);
        if (event.isCancelled()) {
            print("The pickup was cancelled");
            return;
        }
        print(player.getName() + " picked up " + (amount - remaining) + " of " + describe(item));
        if (remaining > 0) item.getItemStack().setAmount(remaining);
        else item.remove();
    }

    private void merge(StandinEntity.ItemEntity item, StandinEntity.ItemEntity target) {
        ItemMergeEvent event = new ItemMergeEvent(item, target);
        HandlerList.call(event);
        if (event.isCancelled()) {
            print("The merge was cancelled");
            return;
        }
        item.remove();
        // There is no stack-size cap here: the amounts simply add, whereas Paper only merges items
        // up to the material's maximum stack size.
        target.getItemStack().setAmount(target.getItemStack().getAmount() + item.getItemStack().getAmount());
        print("Merged into " + describe(target));
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = getPluginCommand(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        // The result of onCommand is ignored and the command's permission is never tested. Paper
        // checks the permission first and sends the usage message when onCommand returns false.
        command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
    }

    private static String describe(Entity entity) { return ((StandinEntity) entity).describe(); }

    private static ItemStack stack(String[] words, int index) {
        Material material = Material.matchMaterial(words[index]);
        if (material == null) throw new IllegalArgumentException("unknown material " + words[index]);
        return new ItemStack(material, words.length > index + 1 ? Integer.parseInt(words[index + 1]) : 1);
    }

    private StandinEntity.PlayerEntity player(String name) {
        StandinEntity.PlayerEntity player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.isValid()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private StandinEntity entity(String id) {
        StandinEntity entity = entities.get(Integer.parseInt(id.replace("#", "")));
        if (entity == null || !entity.isValid()) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private StandinEntity.ItemEntity item(String id) {
        if (entity(id) instanceof StandinEntity.ItemEntity item) return item;
        throw new IllegalArgumentException("entity " + id + " is not an item");
    }

    World world(String name) { return worlds.computeIfAbsent(name, StandinWorld::new); }

    // Scheduler: sync tasks run on ticks, in the order they were scheduled.

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
    }

    /** Advances the server by one tick, running the sync tasks that are due. */
    private void tick() {
        currentTick++;
        List<Task> due;
        synchronized (tasks) {
            due = new ArrayList<>(tasks);
        }
        for (Task task : due) {
            if (task.cancelled || task.due > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.plugin.getLogger().log(Level.WARNING, "A task generated an exception", e);
            }
            if (task.period > 0) task.due += task.period;
            else task.cancel();
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 1, 0); }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below 1 becomes 1 and repeats every tick. Paper's scheduler treats 0 as 1 but
        // treats a negative period as a task that runs once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, 0, 0);
        async.execute(() -> {
            if (!task.cancelled) runnable.run();
        });
        return task;
    }

    // Server and PluginManager

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    /**
     * Always false. Paper reads online-mode from server.properties.
     */
    @Override public boolean getOnlineMode() { return false; }
    /**
     * A fixed string. Paper's version string names its own build as well as the Minecraft version.
     */
    @Override public String getVersion() { return "1.20.4-R0.1 (stand-in)"; }
    @Override public String getName() { return "Paper"; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public void registerEvents(Listener listener, Plugin plugin) { HandlerList.register(listener, plugin); }
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Entity::isValid).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    private record DisplayName(String getDisplayName) implements ItemMeta {
        @Override public boolean hasDisplayName() { return true; }
    }

    /** The console: it has every permission. */
    private final class Console implements CommandSender {
        @Override public void sendMessage(String message) { print("[to CONSOLE] " + message); }
        @Override public void sendMessage(Component message) { sendMessage(show(message)); }
        /**
         * Every permission is granted here. Paper's console is an operator, so a permission whose
         * default is false is still denied to it.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    }

    private final class StandinWorld implements World {
        private final String name;

        StandinWorld(String name) { this.name = name; }

        @Override public String getName() { return name; }

        @Override
        public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
            StandinEntity entity;
            // Only armour stands and text displays can be spawned here, whereas Paper spawns most
            // entity classes.
            if (clazz == ArmorStand.class) entity = new StandinEntity.ArmorStandEntity(StandinServer.this, location);
            else if (clazz == TextDisplay.class) entity = new StandinEntity.TextDisplayEntity(StandinServer.this, location);
            else throw new IllegalArgumentException("cannot spawn " + clazz.getSimpleName());
            T spawned = clazz.cast(entity);
            if (function != null) function.accept(spawned);
            return spawned;
        }

        @Override
        public <T extends Entity> T spawn(Location location, Class<T> clazz) { return spawn(location, clazz, null); }
    }
}
