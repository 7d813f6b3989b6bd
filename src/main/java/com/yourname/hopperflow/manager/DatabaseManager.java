/*
 * Holds one SQLite connection to database.db in the plugin's data folder and sends every write
 * through the private update helper. The constructor opens the connection and creates the tables.
 * Hopper owners are stored and read by world name and block coordinates, item movements are
 * appended to a log table, and ItemStacks become Base64 text and back. SQL errors are printed and
 * swallowed rather than thrown, while item conversion errors are rethrown as
 * IllegalArgumentException.
 */
package com.yourname.hopperflow.manager;

import com.yourname.hopperflow.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class DatabaseManager {

    /**
     * Null if the constructor could not open the database; close skips closing in that case.
     */
    private Connection connection;

    public DatabaseManager(Main plugin) {
        // SQLite creates a missing database file but not its parent folders, so the folder must
        // exist first.
        plugin.getDataFolder().mkdirs();
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // IF NOT EXISTS keeps existing tables and rows on later starts; the columns have no
        // declared types, which SQLite accepts, and each value is stored as the type it was bound
        // with.
        update("CREATE TABLE IF NOT EXISTS hopperflow_players (uuid PRIMARY KEY, unlocked_pages)");
        update("CREATE TABLE IF NOT EXISTS hopperflow_items (uuid, page, slot, item_data)");
        update("CREATE TABLE IF NOT EXISTS hopperflow_item_log (player_uuid, timestamp, item_type, item_amount, world, x, y, z)");
        // The primary key on world and coordinates lets the INSERT OR REPLACE in saveHopper
        // overwrite the owner of an already stored block instead of adding a second row.
        update("CREATE TABLE IF NOT EXISTS hopperflow_hoppers (world, x, y, z, owner, PRIMARY KEY (world, x, y, z))");
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * If the query fails, the error is printed and the rows read before the failure are still
     * returned.
     */
    public Map<Location, UUID> loadAllHoppers() {
        Map<Location, UUID> hoppers = new HashMap<>();
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT world, x, y, z, owner FROM hopperflow_hoppers")) {
            while (rs.next()) {
                // Bukkit.getWorld gives null for a world that is not loaded, so such a row still
                // yields a Location, but one without a world.
                Location loc = new Location(Bukkit.getWorld(rs.getString("world")), rs.getInt("x"), rs.getInt("y"), rs.getInt("z"));
                // A malformed owner string makes UUID.fromString throw IllegalArgumentException,
                // which the SQLException handler does not catch.
                hoppers.put(loc, UUID.fromString(rs.getString("owner")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hoppers;
    }

    public void saveHopper(Location loc, UUID owner) {
        update("INSERT OR REPLACE INTO hopperflow_hoppers (world, x, y, z, owner) VALUES (?, ?, ?, ?, ?)",
                loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), owner.toString());
    }

    public void deleteHopper(Location loc) {
        update("DELETE FROM hopperflow_hoppers WHERE world = ? AND x = ? AND y = ? AND z = ?",
                loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    public void logItemMovement(UUID owner, ItemStack item, Location loc) {
        update("INSERT INTO hopperflow_item_log (player_uuid, timestamp, item_type, item_amount, world, x, y, z) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", owner.toString(), System.currentTimeMillis(), item.getType().name(),
                item.getAmount(), loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /**
     * Each params[i] is bound to placeholder i + 1 because JDBC indexes start at 1. A failure is
     * only printed, so the caller cannot tell whether the write happened.
     */
    private void update(String sql, Object... params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String serializeItem(ItemStack item) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(item);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not serialize " + item, e);
        }
        // The try block has already closed the stream, which flushes its buffered bytes into the
        // array before they are read here.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Text that is not valid Base64 makes decode throw IllegalArgumentException outside the catch,
     * and a stored object that is not an ItemStack fails the cast with ClassCastException.
     */
    public ItemStack deserializeItem(String data) {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return (ItemStack) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not deserialize an item", e);
        }
    }

    public void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
