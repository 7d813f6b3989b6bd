/*
 * Caches one PlayerStorage per player UUID and moves it to and from the hopperflow_players and
 * hopperflow_items tables through the plugin's database manager. The first lookup of a UUID loads
 * its page count and saved slots, and saving rewrites that player's rows from the cached state
 * inside one transaction. Only UUIDs already in the cache are saved, so a storage must be fetched
 * before a save does anything.
 */
package com.yourname.hopperflow.manager;

import com.yourname.hopperflow.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualStorageManager {
    
    private final Main plugin;
    private final Map<UUID, PlayerStorage> storages = new HashMap<>();
    
    public VirtualStorageManager(Main plugin) {
        this.plugin = plugin;
    }
    
    public PlayerStorage getOrCreateStorage(UUID uuid) {
        // A load that throws leaves nothing cached, so the next call tries the load again.
        return storages.computeIfAbsent(uuid, k -> loadPlayerStorage(k));
    }
    
    public PlayerStorage getPlayerStorage(Player player) {
        return getOrCreateStorage(player.getUniqueId());
    }
    
    private PlayerStorage loadPlayerStorage(UUID uuid) {
        PlayerStorage storage = new PlayerStorage(uuid);
        
        try {
            // Load unlocked pages
            try (PreparedStatement ps = plugin.getDatabaseManager().getConnection()
                    .prepareStatement("SELECT unlocked_pages FROM hopperflow_players WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                // With no player row, the default of one unlocked page is kept.
                if (rs.next()) {
                    storage.setUnlockedPages(rs.getInt("unlocked_pages"));
                }
            }
            
            // Load items
            try (PreparedStatement ps = plugin.getDatabaseManager().getConnection()
                    .prepareStatement("SELECT page, slot, item_data FROM hopperflow_items WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int page = rs.getInt("page");
                    int slot = rs.getInt("slot");
                    ItemStack item = plugin.getDatabaseManager().deserializeItem(rs.getString("item_data"));
                    // Each row fills its recorded page and slot, creating that page's array if
                    // needed.
                    storage.setItem(page, slot, item);
                }
            }
        } catch (SQLException e) {
            // SQL failures surface as an unchecked exception out of getOrCreateStorage.
            throw new IllegalStateException("Could not load the storage of " + uuid, e);
        }
        
        return storage;
    }
    
    public void savePlayerStorage(UUID uuid) {
        PlayerStorage storage = storages.get(uuid);
        if (storage == null) return;
        Connection connection = plugin.getDatabaseManager().getConnection();
        
        try {
            // Auto-commit is turned off so the page count, the delete and the reinserts commit
            // together.
            connection.setAutoCommit(false);
            // Save unlocked page count
            try (PreparedStatement ps = connection.prepareStatement("INSERT OR REPLACE INTO hopperflow_players (uuid, unlocked_pages) VALUES (?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setInt(2, storage.getUnlockedPages());
                ps.executeUpdate();
            }
            
            // Clear existing items
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM hopperflow_items WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
            
            // Save items
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO hopperflow_items (uuid, page, slot, item_data) VALUES (?, ?, ?, ?)")) {
                // Only pages below the unlocked count are written, empty slots add no row, and
                // every insert goes into one batch.
                for (int p = 0; p < storage.getUnlockedPages(); p++) {
                    ItemStack[] contents = storage.getPageContents(p);
                    for (int s = 0; s < contents.length; s++) {
                        if (contents[s] != null) {
                            ps.setString(1, uuid.toString());
                            ps.setInt(2, p);
                            ps.setInt(3, s);
                            ps.setString(4, plugin.getDatabaseManager().serializeItem(contents[s]));
                            ps.addBatch();
                        }
                    }
                }
                ps.executeBatch();
            }
            connection.commit();
        } catch (SQLException e) {
            // A failure is only printed, so the caller gets no signal that the save did not
            // commit.
            e.printStackTrace();
        } finally {
            try {
                connection.rollback();
                // Auto-commit is restored so that later statements on this connection run in
                // normal mode.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void saveAllStorages() {
        // Each cached player is saved in its own transaction.
        storages.keySet().forEach(this::savePlayerStorage);
    }
}
