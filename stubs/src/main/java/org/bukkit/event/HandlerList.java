// Stand-in of the Paper 1.20.4 API, written for this project: no registry here serves it.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** The registered event handlers of every listener, in priority order. */
public class HandlerList {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    /**
     * One list here holds the handlers for every event, whereas Bukkit keeps a separate
     * HandlerList for each event class.
     */
    private static final List<Handler> HANDLERS = new ArrayList<>();

    public static synchronized void register(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, whereas Bukkit also registers the listener class's
        // own non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) HANDLERS.add(new Handler(plugin, listener, method, info));
        }
        HANDLERS.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    public static synchronized void unregisterAll(Listener listener) {
        HANDLERS.removeIf(handler -> handler.listener() == listener);
    }

    public static synchronized void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Runs each handler that takes this event, skipping ignoreCancelled ones once it is cancelled. */
    public static void call(Event event) {
        List<Handler> handlers;
        synchronized (HandlerList.class) {
            handlers = List.copyOf(HANDLERS);
        }
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + handler.plugin().getDescription().getName(),
                        e instanceof InvocationTargetException ite ? ite.getCause() : e);
            }
        }
    }
}
