/*
 * Unlike Bukkit's, handlers run in registration order, and EventPriority and ignoreCancelled are
 * never read.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: the loaded plugins, their EventHandler methods, called for
 * each event of their parameter's type, and the permission defaults of their plugin.yml.
 */
public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public boolean isPluginEnabled(String name) {
        JavaPlugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException x) {
            x.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /** A disabled plugin loses its listeners and tasks, and its commands no longer run. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods, inherited ones included, are found here; Bukkit also registers the
        // listener class's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException x) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName());
                    x.getCause().printStackTrace();
                }
            }
        }
    }

    /** plugin.yml's default for the permission: true, false, op or not op; op when none names it. */
    public boolean hasPermission(Player player, String permission) {
        // Only plugin.yml defaults are read, not permissions granted to the player, which Bukkit
        // also checks.
        for (JavaPlugin plugin : plugins.values()) {
            if (plugin.getDescription().get("permissions") instanceof Map<?, ?> permissions
                    && permissions.get(permission) instanceof Map<?, ?> settings) {
                switch (String.valueOf(settings.get("default"))) {
                    case "true": return true;
                    case "false": return false;
                    case "not op": return !player.isOp();
                    default: return player.isOp();
                }
            }
        }
        return player.isOp();
    }
}
