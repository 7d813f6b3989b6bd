// Bukkit API stand-in.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
    }

    public void disablePlugins() {
        // Plug-ins are disabled in enabling order here; Bukkit disables them in reverse order.
        for (JavaPlugin plugin : plugins.values()) {
            plugin.setEnabled(false);
            HandlerList.unregisterAll(plugin);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public handler methods are found here; Bukkit also registers non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                try {
                    ((HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null)).register(listener, method, plugin);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(method + " takes no event", e);
                }
            }
        }
    }

    public void callEvent(Event event) {
        event.getHandlers().call(event);
    }
}
