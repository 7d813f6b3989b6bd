/*
 * Sets up the plugin when the server enables it and shuts it down on disable. onEnable writes the
 * default config, starts bStats metrics, and creates the hopper key and the database and storage
 * managers. It then looks up a Vault economy and starts an update check. Finally it binds three
 * command executors and registers the hopper listener, all of which receive this instance. Other
 * classes reach the shared objects through the static getInstance and getEconomy and through the
 * getters. onDisable saves every storage and then closes the database.
 */
package com.yourname.hopperflow;

import com.yourname.hopperflow.commands.AdminLagCommand;
import com.yourname.hopperflow.commands.AdminLogCommand;
import com.yourname.hopperflow.commands.StorageCommand;
import com.yourname.hopperflow.listeners.SpecialHopperListener;
import com.yourname.hopperflow.manager.DatabaseManager;
import com.yourname.hopperflow.manager.VirtualStorageManager;
import org.bstats.bukkit.Metrics;
import com.yourname.hopperflow.util.UpdateChecker;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Assigned first thing in onEnable, so getInstance returns null until the plugin has been
     * enabled.
     */
    private static Main instance;
    private VirtualStorageManager storageManager;
    private DatabaseManager databaseManager;
    private NamespacedKey hopperKey;
    private SpecialHopperListener hopperListener;
    /**
     * Static and left null whenever setupEconomy fails, so callers of getEconomy must handle a
     * null provider.
     */
    private static Economy econ = null;

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config.yml into the data folder only if no file exists there yet.
        saveDefaultConfig();

        // Plugin ID for bStats
        int pluginId = 31416;
        new Metrics(this, pluginId);

        // The key is scoped to this plugin's namespace and is handed out through getHopperKey.
        this.hopperKey = new NamespacedKey(this, "special_storage_hopper");

        // The database manager is built before the storage manager, so getDatabaseManager already
        // returns it while the storage manager is being constructed.
        this.databaseManager = new DatabaseManager(this);
        this.storageManager = new VirtualStorageManager(this);

        // A missing economy only logs a warning, and enabling goes on without it.
        if (!setupEconomy()) {
            getLogger().warning("Vault or an Economy provider was not found! Page unlocking will be disabled or throw errors.");
        }

        // Start the update checker
        int resourceId = 135254;
        if (resourceId != -1) {
            UpdateChecker updateChecker = new UpdateChecker(this, resourceId);
            updateChecker.checkForUpdates();
        }

        // Each of these command names must be declared in the plugin descriptor, because
        // getCommand returns null for an unknown name and the chained call would then throw.
        getCommand("vstorage").setExecutor(new StorageCommand(this));
        getCommand("vlog").setExecutor(new AdminLogCommand(this));
        getCommand("vlag").setExecutor(new AdminLagCommand());

        // The listener is kept in a field, and it is created only after both managers exist
        // because it receives this plugin.
        this.hopperListener = new SpecialHopperListener(this); // Store instance
        getServer().getPluginManager().registerEvents(hopperListener, this);

        getLogger().info("VirtualStorage has been successfully loaded.");
    }

    /**
     * Returns false when Vault is not loaded, when no Economy service is registered, or when the
     * registration yields no provider.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    public static Economy getEconomy() {
        return econ;
    }

    @Override
    public void onDisable() {
        // Save all storages on disable to prevent data loss.
        if (storageManager != null) {
            // The null checks cover an onEnable that stopped before the managers were assigned.
            // Storages are saved before the database is closed.
            storageManager.saveAllStorages();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    public static Main getInstance() {
        return instance;
    }

    public VirtualStorageManager getStorageManager() {
        return storageManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public NamespacedKey getHopperKey() {
        return hopperKey;
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
        getLogger().info("Plugin configuration has been reloaded.");
    }
}
