/*
 * Tracks placed special hoppers by block location and owner, and sends items moving into them to
 * the owner's virtual storage instead of the hopper. Placing one checks a per-player limit taken
 * from config and numeric permissions, then records the hopper in memory and in the database;
 * breaking it removes both. Each intercepted move first fires a custom event, and only if no
 * listener marks it handled is the item stored, counted in per-player stats, logged and taken from
 * the source. Chunk activity and collected-item counts are static concurrent maps exposed through
 * getters.
 */
package com.yourname.hopperflow.listeners;

import com.yourname.hopperflow.Main;
import com.yourname.hopperflow.api.HopperFlowItemProcessEvent;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataType;

public class SpecialHopperListener implements Listener {
    private final Main plugin;
    /**
     * Loaded once from the database in the constructor, then kept in step by onPlace and onBreak.
     */
    private final Map<Location, UUID> specialHoppers;

    // Statistics maps
    private static final Map<UUID, Map<Material, LongAdder>> playerCollectedStats = new ConcurrentHashMap<>();
    /**
     * Keyed "world:chunkX:chunkZ"; it counts every intercepted move, including ones an API
     * listener handles.
     */
    private static final Map<String, LongAdder> chunkActivity = new ConcurrentHashMap<>();

    public SpecialHopperListener(Main plugin) {
        this.plugin = plugin;
        this.specialHoppers = plugin.getDatabaseManager().loadAllHoppers();
    }

    public static ItemStack createSpecialHopper(Main plugin) {
        ItemStack item = new ItemStack(Material.HOPPER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§bSpecial Storage Hopper");
            meta.setLore(Arrays.asList("§7Automatically moves items to", "§7your virtual storage!"));
            // This byte marker under the plugin's hopper key is what onPlace tests to tell a
            // special hopper from a normal one.
            meta.getPersistentDataContainer().set(plugin.getHopperKey(), PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (item.getType() == Material.HOPPER && item.getItemMeta() != null) {
            if (item.getItemMeta().getPersistentDataContainer().has(plugin.getHopperKey(), PersistentDataType.BYTE)) {
                Location loc = event.getBlock().getLocation();
                UUID owner = event.getPlayer().getUniqueId();
                int limit = getHopperLimit(event.getPlayer());
                // Counts by scanning every tracked hopper for this owner.
                long currentCount = specialHoppers.values().stream().filter(u -> u.equals(owner)).count();

                // The unlimited permission bypasses the count check, even though getHopperLimit
                // has already computed a number.
                if (currentCount >= limit && !event.getPlayer().hasPermission("hopperflow.limit.unlimited")) {
                    event.getPlayer().sendMessage("§cLimit reached! You can only place §e" + limit + " §cSpecial Hoppers.");
                    event.setCancelled(true);
                    return;
                }

                specialHoppers.put(loc, owner);
                plugin.getDatabaseManager().saveHopper(loc, owner);
                event.getPlayer().sendMessage("§aYou have placed a Special Storage Hopper!");
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Location loc = event.getBlock().getLocation();
        if (specialHoppers.containsKey(loc)) {
            specialHoppers.remove(loc);
            plugin.getDatabaseManager().deleteHopper(loc);
            event.getPlayer().sendMessage("§eSpecial Storage Hopper removed.");
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        if (event.getDestination().getType() != InventoryType.HOPPER) return;
        Location loc = event.getDestination().getLocation();
        if (loc == null || !specialHoppers.containsKey(loc)) return;

        // Cancelled for every special hopper, so the item never enters the hopper's own inventory,
        // even when an API listener handles it.
        event.setCancelled(true);
        UUID owner = specialHoppers.get(loc);
        ItemStack item = event.getItem();

        // Statistics Tracking: Record activity in this chunk
        String chunkKey = loc.getWorld().getName() + ":" + loc.getChunk().getX() + ":" + loc.getChunk().getZ();
        chunkActivity.computeIfAbsent(chunkKey, k -> new LongAdder()).increment();

        HopperFlowItemProcessEvent apiEvent = new HopperFlowItemProcessEvent(owner, item, loc);
        Bukkit.getPluginManager().callEvent(apiEvent);

        // A handled event means another listener took charge of the item; storage, stats, logging
        // and removal are then all skipped.
        if (!apiEvent.isHandled()) {
            plugin.getStorageManager().getOrCreateStorage(owner).addItem(item.clone());

            // Statistics Tracking: Record item collected by player
            playerCollectedStats.computeIfAbsent(owner, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(item.getType(), k -> new LongAdder())
                    .add(item.getAmount());

            plugin.getDatabaseManager().logItemMovement(owner, item, loc);
            // The move was cancelled, so the source still holds the item; it is removed here so
            // the stack is not duplicated into storage.
            event.getSource().removeItem(item);
        }
    }

    private int getHopperLimit(Player player) {
        int max = plugin.getConfig().getInt("storage.default-hopper-limit", 5);
        // The highest numeric suffix wins, never below the config default: with a default of 5 and
        // permissions for 10 and 3, the limit is 10. Non-numeric suffixes such as "unlimited" fall
        // into the catch and are ignored.
        for (PermissionAttachmentInfo attachmentInfo : player.getEffectivePermissions()) {
            String perm = attachmentInfo.getPermission();
            if (perm.startsWith("hopperflow.limit.")) {
                try {
                    int limit = Integer.parseInt(perm.substring("hopperflow.limit.".length()));
                    if (limit > max) max = limit;
                } catch (NumberFormatException ignored) {}
            }
        }
        return max;
    }

    // --- Getter methods ---
    public static Map<String, LongAdder> getChunkActivity() {
        // Returns the live map, not a copy, so callers see updates as they happen.
        return chunkActivity;
    }

    public static Map<UUID, Map<Material, LongAdder>> getPlayerCollectedStats() {
        return playerCollectedStats;
    }
}
