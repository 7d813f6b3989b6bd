// Bukkit API stand-in.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final Location location;
    private Inventory inventory;

    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location; }

    public Inventory getInventory() { return inventory; }

    public Block getRelative(int x, int y, int z) {
        return location.getWorld().getBlockAt(location.getBlockX() + x, location.getBlockY() + y, location.getBlockZ() + z);
    }

    public void setType(Material type) {
        inventory = switch (type) {
            case HOPPER -> new Inventory(null, InventoryType.HOPPER, 5, "Hopper", location);
            case CHEST -> new Inventory(null, InventoryType.CHEST, 27, "Chest", location);
            default -> null;
        };
    }

    // One hopper transfer: the first item of the source, unless a listener cancels the move.
    public void pull(Block source) {
        for (int slot = 0; slot < source.inventory.getSize(); slot++) {
            ItemStack item = source.inventory.getItem(slot);
            if (item != null) {
                ItemStack one = item.asOne();
                InventoryMoveItemEvent event = new InventoryMoveItemEvent(source.inventory, one, inventory);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    // The item leaves the source even when the target has no room, whereas a real
                    // hopper does not transfer into a full container.
                    source.inventory.removeItem(one);
                    inventory.addItem(one);
                }
                return;
            }
        }
    }
}
