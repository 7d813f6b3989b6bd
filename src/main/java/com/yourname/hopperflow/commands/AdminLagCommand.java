/*
 * Lists the ten chunks with the most special-hopper item movements, largest first, from the
 * per-chunk counters that SpecialHopperListener keeps. The permission check comes before the
 * counters are read. Every path returns true, so Bukkit never prints the command's usage text.
 */
package com.yourname.hopperflow.commands;

import com.yourname.hopperflow.listeners.SpecialHopperListener;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class AdminLagCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("hopperflow.admin.lag")) {
            sender.sendMessage("§cNo permission.");
            return true;
        }

        Map<String, LongAdder> activity = SpecialHopperListener.getChunkActivity();
        if (activity.isEmpty()) {
            sender.sendMessage("§7No special hopper activity recorded yet.");
            return true;
        }

        sender.sendMessage("§8--- §6Most active special hopper chunks §8---");
        // Each LongAdder is summed once for sorting and again for printing, so a count that keeps
        // growing between the two reads can print a little higher than the value it was ranked by.
        activity.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(Comparator.comparingLong(LongAdder::sum).reversed()))
                .limit(10)
                .forEach(entry -> sender.sendMessage("§e" + entry.getKey() + " §7- §f" + entry.getValue().sum() + " item movements"));
        return true;
    }
}
