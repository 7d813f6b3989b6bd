/*
 * Handles the storage command. With no arguments, a player gets their own virtual storage GUI. The
 * 'give' and 'reload' subcommands each need a hopperflow.admin permission. 'give' adds a special
 * hopper to the inventory of a named online player, or to the sender if no name is given. Every
 * branch returns true, so Bukkit never prints the command's usage line.
 */
package com.yourname.hopperflow.commands;

import com.yourname.hopperflow.Main;
import com.yourname.hopperflow.gui.VirtualStorageGUI;
import com.yourname.hopperflow.listeners.SpecialHopperListener;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StorageCommand implements CommandExecutor {

    private final Main plugin;

    public StorageCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                new VirtualStorageGUI(player, plugin.getStorageManager().getPlayerStorage(player)).open();
            } else {
                sender.sendMessage("§cOnly players can open a virtual storage.");
            }
            return true;
        }

        // Subcommands match in any case. Anything else gets the usage reply before any permission
        // test.
        if (!args[0].equalsIgnoreCase("give") && !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("§cUsage: /vstorage [give [player] | reload]");
            return true;
        }

        // The node is built from the lowercased subcommand, so 'GIVE' checks
        // hopperflow.admin.give.
        if (!sender.hasPermission("hopperflow.admin." + args[0].toLowerCase())) {
            sender.sendMessage("§cNo permission.");
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reloadConfig();
            sender.sendMessage("§aHopperFlow configuration reloaded.");
            return true;
        }

        // A console sender that names no player gets a null target and the not-found reply.
        Player target = args.length > 1 ? Bukkit.getPlayer(args[1]) : (sender instanceof Player player ? player : null);
        if (target == null) {
            sender.sendMessage("§cPlayer not found or not online.");
            return true;
        }
        target.getInventory().addItem(SpecialHopperListener.createSpecialHopper(plugin));
        sender.sendMessage("§aGave a Special Storage Hopper to " + target.getName() + ".");
        return true;
    }
}
