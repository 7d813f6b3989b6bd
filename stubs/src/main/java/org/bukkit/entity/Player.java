// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory = new Inventory(null, InventoryType.PLAYER, 36, "Inventory", null);
    private boolean op;
    private Inventory openInventory;
    private ItemStack cursor;

    public Player(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    // Players stay on the stand-in server once they joined.
    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }

    public boolean hasPlayedBefore() { return isOnline(); }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.stream().map(PermissionAttachmentInfo::new).collect(Collectors.toSet());
    }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemOnCursor() { return cursor; }

    /**
     * No InventoryOpenEvent is fired here, unlike Bukkit.
     */
    public void openInventory(Inventory menu) {
        closeInventory();
        openInventory = menu;
        sendMessage("opened " + menu);
    }

    public void closeInventory() {
        Inventory closed = openInventory;
        openInventory = null;
        if (closed != null) {
            sendMessage("closed the menu");
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    // Raw slots: the open menu first, then the 36 inventory slots. Unless cancelled, the slot and the cursor swap.
    public void click(int rawSlot) {
        Inventory menu = openInventory;
        Inventory clicked = rawSlot < menu.getSize() ? menu : inventory;
        int slot = rawSlot < menu.getSize() ? rawSlot : rawSlot - menu.getSize();
        InventoryClickEvent event = new InventoryClickEvent(menu, rawSlot, clicked.getItem(slot));
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            clicked.setItem(slot, cursor);
            cursor = event.getCurrentItem();
        }
    }

    public void chat(String message) {
        // The event fires on the calling thread and the raw message goes to everyone, while Bukkit
        // fires chat asynchronously and sends the event's formatted message to its recipients.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage("<" + name + "> " + message));
    }

    // Places the stack in the first inventory slot.
    public void place(Block block) {
        ItemStack hand = inventory.getItem(0);
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, this);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            block.setType(hand.getType());
            inventory.removeItem(hand.asOne());
        }
    }

    public void breakBlock(Block block) {
        Bukkit.getPluginManager().callEvent(new BlockBreakEvent(block, this));
        // The block is cleared even if a listener cancelled the BlockBreakEvent, whereas Bukkit
        // leaves the block in place when a break is cancelled.
        block.setType(Material.AIR);
    }
}
