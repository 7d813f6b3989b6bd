// Bukkit API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Inventory inventory;
    private final int rawSlot;
    private final ItemStack currentItem;

    /**
     * Lacks Bukkit's clicker, click type and view, and getInventory returns the inventory passed
     * in.
     */
    public InventoryClickEvent(Inventory inventory, int rawSlot, ItemStack currentItem) {
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
    }

    public Inventory getInventory() { return inventory; }

    public int getRawSlot() { return rawSlot; }

    public ItemStack getCurrentItem() { return currentItem; }

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
