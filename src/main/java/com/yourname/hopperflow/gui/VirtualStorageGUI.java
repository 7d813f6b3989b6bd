/*
 * Shows a player's paged virtual storage as a 54-slot chest. Slots 0–44 mirror one page of
 * PlayerStorage, and slots 45–53 form a control bar for paging, sorting, chat search, statistics
 * and buying pages. Each instance registers itself as a listener when constructed and ignores
 * events for any inventory it did not build. Clicks and closes write the grid back into storage,
 * putting the stored items back in place of any mask panes. Search queries and the "waiting for
 * chat input" flag are static and keyed by player UUID, so they outlive a single GUI instance and
 * decide whether handlers stay registered after a close.
 */
package com.yourname.hopperflow.gui;

import com.yourname.hopperflow.Main;
import com.yourname.hopperflow.manager.PlayerStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class VirtualStorageGUI implements InventoryHolder, Listener {

    /**
     * Search text per player, shared by every instance; it survives closing, so the filter stays
     * active on the next open until it is cleared.
     */
    private static final Map<UUID, String> playerSearchQueries = new HashMap<>();
    /**
     * Players whose next chat message is taken as a search query; onInventoryClose checks this to
     * keep the handlers registered while the player types.
     */
    private static final Set<UUID> searchingPlayers = new HashSet<>();

    private final Player owner;
    private final PlayerStorage playerStorage;
    /**
     * Zero-based; the title and the page indicator both display currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * The inventory most recently built by getInventory; onInventoryClose compares against it so
     * that only the current view triggers a save.
     */
    private Inventory currentInventory;

    public VirtualStorageGUI(Player owner, PlayerStorage playerStorage) {
        this.owner = owner;
        this.playerStorage = playerStorage;
        // Register listeners for this specific GUI instance
        Bukkit.getPluginManager().registerEvents(this, Main.getInstance());
    }

    @Override
    public Inventory getInventory() {
        // A fresh inventory is built on every call, so each open() replaces currentInventory; the
        // holder is this, which onInventoryClick uses to find its own GUI.
        currentInventory = Bukkit.createInventory(this, 54, "Virtual Storage - Page " + (currentPage + 1));

        String searchQuery = playerSearchQueries.get(owner.getUniqueId());
        ItemStack[] pageContents = playerStorage.getPageContents(currentPage);

        // Items not matching the search are hidden behind a mask pane
        for (int i = 0; i < pageContents.length; i++) {
            ItemStack item = pageContents[i];
            // Only non-null items that fail the search are masked; with no query, every item is
            // shown as is. The "§8" name prefix is what isFilterMask later recognises. For
            // example, with query "ore", an IRON_ORE stack is shown, while STONE becomes a pane
            // named "STONE".
            if (searchQuery != null && item != null && !matchesSearch(item, searchQuery)) {
                ItemStack mask = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = mask.getItemMeta();
                meta.setDisplayName("§8" + item.getType().name());
                mask.setItemMeta(meta);
                currentInventory.setItem(i, mask);
            } else {
                currentInventory.setItem(i, item);
            }
        }

        // Navigation is drawn after the page items, so slots 45–53 end up as controls whatever the
        // page array held.
        updateNavigation(currentInventory);
        return currentInventory;
    }

    private void updateNavigation(Inventory inv) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        // The whole bottom row is filled first, so any slot left without a button (45 on the first
        // page, 51 with no search) shows a blank pane.
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);

        // Page Nav
        if (currentPage > 0) inv.setItem(45, createNavItem(Material.ARROW, "§ePrevious Page"));
        inv.setItem(46, createNavItem(Material.LIME_STAINED_GLASS_PANE, "§aSort: A-Z"));
        inv.setItem(47, createNavItem(Material.LIME_STAINED_GLASS_PANE, "§aSort: Type"));
        inv.setItem(48, createNavItem(Material.LIME_STAINED_GLASS_PANE, "§aSort: Quantity"));
        inv.setItem(49, createNavItem(Material.BOOK, "§fPage: §b" + (currentPage + 1) + " / " + playerStorage.getUnlockedPages()));

        // Search UI
        String query = playerSearchQueries.getOrDefault(owner.getUniqueId(), "None");
        // The literal "None" stands for no search; onChat clears the query for "none" or "reset",
        // so a query equal to "None" is never stored.
        inv.setItem(50, createNavItem(Material.COMPASS, "§bSearch Items", "§7Current: §f" + query, "§eClick to search in chat"));
        if (!query.equals("None")) inv.setItem(51, createNavItem(Material.BARRIER, "§cClear Search"));

        // Stats UI
        inv.setItem(52, createNavItem(Material.CLOCK, "§bView Statistics", "§7Items collected by your hoppers"));

        // Next page / Buy page navigation
        if (currentPage + 1 < playerStorage.getUnlockedPages()) {
            inv.setItem(53, createNavItem(Material.ARROW, "§eNext Page"));
        } else {
            // Logic to buy a new page
            double baseCost = Main.getInstance().getConfig().getDouble("storage.base-cost", 1000.0);
            // The cost grows linearly with the pages already owned: with a base of 1000 and 3
            // pages, unlocking the fourth costs 3000. The click handler recomputes the same figure
            // when charging.
            double currentCost = baseCost * playerStorage.getUnlockedPages(); // Scaling cost

            inv.setItem(53, createNavItem(Material.GOLD_INGOT, "§6Unlock Next Page",
                    "§7Cost: §a" + String.format("%.0f", currentCost) + " Coins"));
        }
    }

    private ItemStack createNavItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // Lore is only set when at least one line is passed.
        if (lore.length > 0) meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    public void open() {
        owner.openInventory(getInventory());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof VirtualStorageGUI)) return;
        // Every open GUI is its own listener, so this identity check keeps one instance from
        // acting on another instance's inventory.
        if (event.getInventory().getHolder() != this) return;

        // Mask panes stay in place so that saveCurrentPage can swap them back for the items they
        // hide.
        if (event.getRawSlot() < 45 && isFilterMask(event.getCurrentItem())) {
            event.setCancelled(true);
            return;
        }

        if (event.getRawSlot() >= 45 && event.getRawSlot() <= 53) {
            event.setCancelled(true);
            // The page is saved before any button acts, so paging and sorting work from what the
            // player last left in the grid.
            saveCurrentPage(event.getInventory());

            if (event.getRawSlot() == 45 && currentPage > 0) {
                currentPage--;
                open();
            }
            else if (event.getRawSlot() == 46) { sortStorage("AZ"); open(); }
            else if (event.getRawSlot() == 47) { sortStorage("TYPE"); open(); }
            else if (event.getRawSlot() == 48) { sortStorage("AMOUNT"); open(); }
            else if (event.getRawSlot() == 50) {
                // The player is marked as searching before the close, so onInventoryClose keeps
                // this instance's handlers for onChat.
                searchingPlayers.add(owner.getUniqueId());
                owner.closeInventory();
                owner.sendMessage("§eType your search query in chat. Type 'reset' to clear.");
            }
            else if (event.getRawSlot() == 51) {
                playerSearchQueries.remove(owner.getUniqueId());
                open();
            }
            else if (event.getRawSlot() == 52) {
                owner.closeInventory();
                // Closing fires this instance's close handler, which saves and unregisters before
                // the stats GUI opens.
                new PlayerStatsGUI(owner).open(); // Call the stats inventory
            }
            else if (event.getRawSlot() == 53) {
                // Check if we need to buy a page or just move to next one
                if (currentPage + 1 < playerStorage.getUnlockedPages()) {
                    currentPage++;
                    open();
                } else {
                    // TRY TO BUY NEXT PAGE
                    if (Main.getEconomy() != null) {
                        double baseCost = Main.getInstance().getConfig().getDouble("storage.base-cost", 1000.0);
                        // Same formula as the label on slot 53, so the charged amount matches the
                        // displayed cost.
                        double cost = baseCost * playerStorage.getUnlockedPages();

                        if (Main.getEconomy().has(owner, cost)) {
                            Main.getEconomy().withdrawPlayer(owner, cost);
                            playerStorage.unlockNextPage();
                            owner.sendMessage("§aYou have unlocked a new storage page for " + cost + " coins!");
                            open(); // Refresh GUI
                        } else {
                            owner.sendMessage("§cYou don't have enough money! You need " + cost + " coins.");
                        }
                    } else {
                        owner.sendMessage("§cEconomy system not found! Please contact an admin.");
                    }
                }
            }
        } else {
            // Clicks in the storage grid or the player inventory are not cancelled; the save is
            // deferred to the next tick so it reads the slots after the click has been applied.
            Bukkit.getScheduler().runTask(Main.getInstance(), () -> saveCurrentPage(event.getInventory()));
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // When open() replaces a view, getInventory has already reassigned currentInventory, so
        // the close event for the previous view fails this check and is skipped.
        if (event.getPlayer() != owner || !event.getInventory().equals(currentInventory)) return;

        saveCurrentPage(event.getInventory());
        // Every real close also persists the player's whole storage through the storage manager.
        Main.getInstance().getStorageManager().savePlayerStorage(owner.getUniqueId());

        // If not currently searching in chat, unregister this GUI's handlers
        if (!searchingPlayers.contains(owner.getUniqueId())) {
            // Removes this instance from all three event types; without this, each opened GUI
            // would keep receiving events.
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
            AsyncPlayerChatEvent.getHandlerList().unregister(this);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Only the first message after clicking Search is consumed, because remove both tests the
        // flag and clears it.
        if (!event.getPlayer().equals(owner)) return;
        if (searchingPlayers.remove(owner.getUniqueId())) {
            event.setCancelled(true);
            String query = event.getMessage();
            // The chat event runs off the main server thread, so the query change and the reopen
            // are scheduled onto it.
            Bukkit.getScheduler().runTask(Main.getInstance(), () -> {
                if (!query.equalsIgnoreCase("reset") && !query.equalsIgnoreCase("none")) {
                    playerSearchQueries.put(owner.getUniqueId(), query);
                } else {
                    playerSearchQueries.remove(owner.getUniqueId());
                }
                this.open();
            });
        }
    }

    private void saveCurrentPage(Inventory inv) {
        ItemStack[] currentSaved = playerStorage.getPageContents(currentPage);
        ItemStack[] contentsToSave = new ItemStack[45];
        for (int i = 0; i < 45; i++) {
            ItemStack item = inv.getItem(i);
            // A mask slot keeps whatever storage already holds at that index, so filtered-out
            // items survive the save; slots beyond the stored array become null.
            contentsToSave[i] = isFilterMask(item) ? (i < currentSaved.length ? currentSaved[i] : null) : item;
        }
        playerStorage.setPageContents(currentPage, contentsToSave);
    }

    private boolean isFilterMask(ItemStack item) {
        // A mask is recognised by its material plus the "§8" display-name prefix set in
        // getInventory; the filler and the button panes use other materials.
        if (item == null || item.getType() != Material.LIGHT_GRAY_STAINED_GLASS_PANE) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.hasDisplayName() && meta.getDisplayName().startsWith("§8");
    }

    private boolean matchesSearch(ItemStack item, String query) {
        // Matching is a lower-case substring test on the material name plus any display name:
        // "dia" matches a DIAMOND_SWORD.
        if (query == null || query.isEmpty()) return true;
        String name = item.getType().name().toLowerCase();
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            name += " " + item.getItemMeta().getDisplayName().toLowerCase();
        }
        return name.contains(query.toLowerCase());
    }

    private void sortStorage(String criteria) {
        List<ItemStack> allItems = new ArrayList<>();
        int pages = playerStorage.getUnlockedPages();
        for (int p = 0; p < pages; p++) {
            for (ItemStack item : playerStorage.getPageContents(p)) {
                // Empty and air slots are dropped, and the stored items are cloned, so the result
                // is a compacted copy of every unlocked page.
                if (item != null && item.getType() != Material.AIR) allItems.add(item.clone());
            }
        }

        // An unrecognised criteria string leaves the items in collection order, which still
        // compacts them.
        switch (criteria) {
            case "AZ" -> allItems.sort(Comparator.comparing(i -> i.getType().name()));
            // Descending order: the largest stacks come first.
            case "AMOUNT" -> allItems.sort((i1, i2) -> Integer.compare(i2.getAmount(), i1.getAmount()));
            case "TYPE" -> allItems.sort(Comparator.comparingInt(this::getTypePriority)
                    .thenComparing(i -> i.getType().name()));
        }

        // Repacks from slot 0 of page 0 onwards; every unlocked page is rewritten, so trailing
        // slots and later pages end up empty.
        int idx = 0;
        for (int p = 0; p < pages; p++) {
            ItemStack[] newPage = new ItemStack[45];
            for (int s = 0; s < 45 && idx < allItems.size(); s++) newPage[s] = allItems.get(idx++);
            playerStorage.setPageContents(p, newPage);
        }
    }

    /**
     * Lower numbers sort first, and the order of the checks decides ties: an ore block returns 1
     * because isBlock is tested first, and a diamond sword returns 2 because tools are tested
     * before "DIAMOND".
     */
    private int getTypePriority(ItemStack item) {
        Material m = item.getType();
        String n = m.name();
        if (m.isBlock()) return 1;
        if (n.contains("SWORD") || n.contains("AXE") || n.contains("PICKAXE") || n.contains("SHOVEL") || n.contains("HOE")) return 2;
        if (n.contains("ORE") || n.contains("INGOT") || n.contains("RAW") || n.contains("DIAMOND")) return 3;
        if (m.isEdible()) return 4;
        return 5;
    }
}
