/*
 * Fetches the latest release string from a web address and logs whether it equals the version in
 * the plugin description. The address comes from the update-check-url setting or a built-in
 * default, with the resource id put in place of its %d. The request runs in an asynchronous
 * scheduler task, so the calling thread does not wait on the network, and I/O failures only log a
 * warning.
 */
package com.yourname.hopperflow.util;

import com.yourname.hopperflow.Main;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

public class UpdateChecker {

    private final Main plugin;
    private final int resourceId;

    public UpdateChecker(Main plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    public void checkForUpdates() {
        // Formatting runs on the calling thread, so a pattern that String.format rejects throws
        // here before any task is scheduled; a configured address without %d simply ignores the
        // id.
        String address = String.format(plugin.getConfig().getString("update-check-url",
                "https://api.spigotmc.org/legacy/update.php?resource=%d"), resourceId);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (InputStream in = new URL(address).openStream()) {
                String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                String current = plugin.getDescription().getVersion();
                // The check is an exact text match after trimming, so any difference, even an
                // older remote version, is reported as a new version.
                if (latest.equals(current)) {
                    plugin.getLogger().info("HopperFlow is up to date (" + current + ").");
                } else {
                    plugin.getLogger().info("A new version of HopperFlow is available: " + latest + " (you are running " + current + ").");
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }
}
