// Bukkit API stand-in.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static String getName() { return "HopperFlow stand-in server"; }

    public static String getVersion() { return "1.0"; }

    public static boolean getOnlineMode() { return false; }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static World getWorld(String name) { return server.worlds.get(name); }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static OfflinePlayer getOfflinePlayer(String name) { return getOfflinePlayer(Server.offlineUuid(name)); }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = server.players.get(uuid);
        return player != null ? player : new Player(null, uuid);
    }

    /**
     * Any size is accepted here; Bukkit rejects sizes that are not a multiple of 9 from 9 to 54.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, InventoryType.CHEST, size, title, null);
    }
}
