/*
 * Shows one player's collected-item counts as a paged 54-slot chest inventory. The constructor
 * reads that player's counts from the listener's static stats map and sorts them once, largest
 * total first. Each page puts 45 entries in the top five rows and uses the bottom row for
 * navigation. Each instance registers itself as an event listener. Clicks on the arrows change the
 * page and rebuild the inventory through open(). The instance unregisters itself once its owner
 * closes the latest inventory it built.
 */
package com.yourname.hopperflow.gui;

import com.yourname.hopperflow.Main;
import com.yourname.hopperflow.listeners.SpecialHopperListener;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI to display the items collected by the player.
 */
public class PlayerStatsGUI implements InventoryHolder, Listener {

    private final Player owner;
    /**
     * Holds the most recently built inventory. It is compared in onInventoryClose to decide when
     * to unregister.
     */
    private Inventory currentInventory;
    private int currentPage = 0;
    /**
     * The order is fixed at construction, but each LongAdder's sum is read again whenever a page
     * is built.
     */
    private final List<Map.Entry<Material, LongAdder>> sortedStats;

    public PlayerStatsGUI(Player owner) {
        this.owner = owner;
        // Registers per instance, so every open GUI receives every click and close event and must
        // filter by holder.
        Bukkit.getPluginManager().registerEvents(this, Main.getInstance());

        // Prepare and sort data once
        Map<Material, LongAdder> stats = SpecialHopperListener.getPlayerCollectedStats().getOrDefault(owner.getUniqueId(), new ConcurrentHashMap<>());
        // A player with no recorded stats gets an empty map and so an empty list. For example, 640
        // stone sorts ahead of 12 dirt.
        this.sortedStats = stats.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(Comparator.comparingLong(LongAdder::sum).reversed()))
                .collect(Collectors.toList());
    }

    @Override
    public Inventory getInventory() {
        // Builds a fresh inventory on every call, with this object as holder, and shows the
        // 1-based page in the title.
        this.currentInventory = Bukkit.createInventory(this, 54, "Your Statistics - Page " + (currentPage + 1));

        // For example, currentPage 1 shows list indices 45 to 89 in slots 0 to 44, and end is
        // capped by the list size on the last page.
        int start = currentPage * 45;
        int end = Math.min(start + 45, sortedStats.size());

        for (int i = start; i < end; i++) {
            Map.Entry<Material, LongAdder> entry = sortedStats.get(i);
            ItemStack item = new ItemStack(entry.getKey());
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§f" + formatMaterialName(entry.getKey()));
            meta.setLore(List.of("§7Collected: §a" + entry.getValue().sum()));
            item.setItemMeta(meta);
            currentInventory.setItem(i - start, item);
        }

        updateNavigation(currentInventory);
        return currentInventory;
    }

    private void updateNavigation(Inventory inv) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // Fills the whole bottom row first, and the navigation items below then overwrite their
        // slots.
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);

        if (currentPage > 0) {
            inv.setItem(45, createNavItem(Material.ARROW, "§ePrevious Page"));
        }

        if ((currentPage + 1) * 45 < sortedStats.size()) {
            inv.setItem(53, createNavItem(Material.ARROW, "§eNext Page"));
        }

        // Page indicator and close button
        inv.setItem(49, createNavItem(Material.BOOK, "§fPage: §b" + (currentPage + 1) + " / " + ((sortedStats.size() + 44) / 45)));
        inv.setItem(48, createNavItem(Material.BARRIER, "§cClose"));
    }

    private ItemStack createNavItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if(lore.length > 0) meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    public void open() {
        owner.openInventory(getInventory());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only reacts when the clicked view's top inventory belongs to this exact instance.
        if (!(event.getInventory().getHolder() instanceof PlayerStatsGUI) || event.getInventory().getHolder() != this) return;

        // Cancels every click while this GUI is open, including clicks in the player's own
        // inventory, so no item can be taken or placed.
        event.setCancelled(true);
        int slot = event.getRawSlot();

        if (slot >= 45 && slot <= 53) {
            if (slot == 45 && currentPage > 0) {
                currentPage--;
                // getInventory replaces currentInventory before the new page opens. The close
                // event fired for the old page therefore does not match, and the listeners stay
                // registered.
                open();
            } else if (slot == 53 && (currentPage + 1) * 45 < sortedStats.size()) {
                currentPage++;
                open();
            } else if (slot == 48) { // Close button
                owner.closeInventory();
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Unregisters both handlers only when the owner closes the inventory built last, which
        // ends this instance's event handling.
        if (event.getPlayer() == owner && event.getInventory().equals(currentInventory)) {
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
        }
    }

    private String formatMaterialName(Material material) {
        // For example, DIAMOND_ORE becomes "diamond ore", and then "Diamond ore" after the first
        // letter is capitalised.
        String name = material.name().replace("_", " ").toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
