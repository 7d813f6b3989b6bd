// Stand-in for the Vault plug-in: registers an Economy that keeps each player's balance in memory, 0 at first.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        // Registers itself as the Economy, whereas real Vault relies on a separate economy
        // plug-in.
        getServer().getServicesManager().register(Economy.class, this);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return balances.getOrDefault(player.getUniqueId(), 0.0) >= amount;
    }

    @Override
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        depositPlayer(player, -amount);
    }

    public double depositPlayer(OfflinePlayer player, double amount) {
        return balances.merge(player.getUniqueId(), amount, Double::sum);
    }
}
