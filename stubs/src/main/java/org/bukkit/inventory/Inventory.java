// Bukkit API stand-in.
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final Location location;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title, Location location) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.location = location;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public InventoryType getType() { return type; }

    public Location getLocation() { return location; }

    public int getSize() { return contents.length; }

    public ItemStack getItem(int slot) { return contents[slot]; }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    // Stacks onto similar stacks and fills empty slots, in slot order.
    public void addItem(ItemStack item) {
        // Items that find no room are dropped without notice, whereas Bukkit's addItem returns
        // them as a map of leftovers.
        ItemStack rest = item.clone();
        for (int slot = 0; slot < contents.length && rest.getAmount() > 0; slot++) {
            if (contents[slot] == null) {
                // An empty slot takes the whole rest even above getMaxStackSize, for example 100
                // stone as one stack, while Bukkit splits at the limit.
                contents[slot] = rest.clone();
                rest.setAmount(0);
            } else if (contents[slot].isSimilar(rest)) {
                int added = Math.min(rest.getAmount(), contents[slot].getMaxStackSize() - contents[slot].getAmount());
                contents[slot].setAmount(contents[slot].getAmount() + added);
                rest.setAmount(rest.getAmount() - added);
            }
        }
    }

    public void removeItem(ItemStack item) {
        int rest = item.getAmount();
        for (int slot = 0; slot < contents.length && rest > 0; slot++) {
            if (item.isSimilar(contents[slot])) {
                int removed = Math.min(rest, contents[slot].getAmount());
                contents[slot].setAmount(contents[slot].getAmount() - removed);
                rest -= removed;
                if (contents[slot].getAmount() == 0) contents[slot] = null;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) text.append("\n  ").append(slot).append(": ").append(contents[slot]);
        }
        return text.toString();
    }
}
