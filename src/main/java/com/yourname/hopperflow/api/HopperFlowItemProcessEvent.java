package com.yourname.hopperflow.api;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * An event that is called when a HopperFlow hopper collects an item.
 */
public class HopperFlowItemProcessEvent extends Event {
    /**
     * Bukkit requires the static getHandlerList() to return the same list that getHandlers()
     * returns.
     */
    private static final HandlerList handlers = new HandlerList();
    private final UUID owner;
    private final ItemStack item;
    private final Location location;
    /**
     * This event is not Cancellable, so this flag is how listeners skip HopperFlow's processing.
     * It starts false, and a later listener can set it back.
     */
    private boolean handled = false;

    /**
     * The item and location are kept as passed in. Changes listeners make to them are seen by
     * whoever fired the event.
     */
    public HopperFlowItemProcessEvent(UUID owner, ItemStack item, Location location) {
        this.owner = owner;
        this.item = item;
        this.location = location;
    }

    /**
     * Gets the UUID of the virtual storage owner.
     * @return The owner's UUID.
     */
    public UUID getOwner() { return owner; }

    /**
     * Gets the ItemStack that is about to be processed.
     * @return The item being collected.
     */
    public ItemStack getItem() { return item; }

    /**
     * Gets the exact location of the special hopper.
     * @return The hopper's location.
     */
    public Location getLocation() { return location; }

    /**
     * Checks if a listener has already marked this event as handled.
     * @return True if another handler has processed the item; false otherwise.
     */
    public boolean isHandled() { return handled; }

    /**
     * Marks this event as handled.
     * @param handled Set to true to cancel HopperFlow's processing of this item.
     */
    public void setHandled(boolean handled) { this.handled = handled; }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
