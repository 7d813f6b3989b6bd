/*
 * Implements the admin item-log command. It checks the hopperflow.admin.log permission and
 * resolves the first argument as either a UUID or the name of a player the server has seen. It
 * turns an optional 1-based page number into an offset. It then reads ten rows at a time from
 * hopperflow_item_log, newest first, and prints each row to the sender as time, amount, item type
 * and block position. Every path returns true, so Bukkit never prints the descriptor's usage text.
 */
package com.yourname.hopperflow.commands;

import com.yourname.hopperflow.Main;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class AdminLogCommand implements CommandExecutor {

    private final Main plugin;
    /**
     * Shared by all calls. It formats the stored timestamp, read as epoch milliseconds, as local
     * date and time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AdminLogCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("hopperflow.admin.log")) {
            sender.sendMessage("§cNo permission.");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage("§cUsage: /vlog <player_name|player_uuid> [page]");
            return true;
        }

        UUID targetUUID = null;
        String playerName = args[0];

        // A UUID is tried first, and only text that fails to parse is treated as a player name.
        try {
            targetUUID = UUID.fromString(playerName);
        } catch (IllegalArgumentException e) {
            // Not a UUID, try to get OfflinePlayer by name
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
            // getOfflinePlayer by name returns an object even for unknown names, so this check
            // keeps names the server has never seen from producing a UUID.
            if (offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline()) {
                targetUUID = offlinePlayer.getUniqueId();
            }
        }

        if (targetUUID == null) {
            sender.sendMessage("§cPlayer '" + playerName + "' not found or never played.");
            return true;
        }

        int page = 0;
        if (args.length > 1) {
            try {
                // Turns user input into a zero-based page. For example, "3" gives 2, while "0" or
                // "-4" are clamped to 0, and text that is not a number falls back to 0 in the
                // catch.
                page = Integer.parseInt(args[1]) - 1; // User provides 1-based page, we need 0-based
                if (page < 0) page = 0;
            } catch (NumberFormatException e) {
                sender.sendMessage("§cInvalid page number. Using page 1.");
                page = 0;
            }
        }

        int pageSize = 10; // Number of log entries per page
        // Sets the number of rows to skip. For example, page index 2 with a page size of 10 skips
        // 20 rows, so entries 21 to 30 are shown.
        int offset = page * pageSize;

        String displayPlayerName = Bukkit.getOfflinePlayer(targetUUID).getName();
        // A UUID argument for a player with no cached name would otherwise show "null" in the
        // header.
        if (displayPlayerName == null) displayPlayerName = targetUUID.toString(); // Fallback if name isn't cached

        sender.sendMessage("§8--- §6Item Log for " + displayPlayerName + " (Page " + (page + 1) + ") §8---");

        // The statement is closed by try-with-resources, which also closes its result set. The
        // connection belongs to the database manager and stays open.
        try (PreparedStatement ps = plugin.getDatabaseManager().getConnection().prepareStatement(
                "SELECT timestamp, item_type, item_amount, world, x, y, z FROM hopperflow_item_log WHERE player_uuid = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?")) {
            ps.setString(1, targetUUID.toString());
            ps.setInt(2, pageSize);
            ps.setInt(3, offset);
            ResultSet rs = ps.executeQuery();

            boolean foundEntries = false;
            while (rs.next()) {
                foundEntries = true;
                long timestamp = rs.getLong("timestamp");
                String itemType = rs.getString("item_type");
                int itemAmount = rs.getInt("item_amount");
                String world = rs.getString("world");
                int x = rs.getInt("x");
                int y = rs.getInt("y");
                int z = rs.getInt("z");

                String formattedTime = DATE_FORMAT.format(new Date(timestamp));
                sender.sendMessage("§7[" + formattedTime + "] §f" + itemAmount + "x " + itemType + " §7at §e" + world + " " + x + "," + y + "," + z);
            }

            // An empty first page means the player has no log at all, while an empty later page
            // only means the offset ran past the last entry.
            if (!foundEntries && page == 0) {
                sender.sendMessage("§7No item log entries found for this player.");
            } else if (!foundEntries) {
                sender.sendMessage("§7No more log entries on this page.");
            }

        } catch (SQLException e) {
            // The sender gets a short message, while the stack trace goes to the server log.
            sender.sendMessage("§cAn error occurred while fetching the log.");
            plugin.getLogger().log(Level.SEVERE, "Error fetching item log for " + targetUUID, e);
        }

        return true;
    }
}
