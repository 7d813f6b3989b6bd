// Bukkit API stand-in; the real API keeps the cancelled state on the events that implement Cancellable.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public abstract HandlerList getHandlers();
}
