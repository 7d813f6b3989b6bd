// Bukkit API stand-in.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> handlerLists = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, Plugin plugin) {
    }

    public HandlerList() {
        handlerLists.add(this);
    }

    public void register(Listener listener, Method method, Plugin plugin) {
        handlers.add(new Handler(listener, method, plugin));
    }

    public void unregister(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        handlerLists.forEach(list -> list.handlers.removeIf(handler -> handler.plugin == plugin));
    }

    /**
     * Calls handlers in registration order and rethrows a failure, unlike Bukkit, which orders by
     * priority and logs a failing listener.
     */
    public void call(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (event.isCancelled() && handler.method.getAnnotation(EventHandler.class).ignoreCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }
}
