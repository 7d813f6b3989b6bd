/*
 * Keeps one player's paged virtual inventory in memory: an unlocked-page count and 45-slot item
 * arrays, each created the first time its page is accessed. Loading fills it slot by slot, and
 * addItem spreads an incoming stack over the unlocked pages.
 */
package com.yourname.hopperflow.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class PlayerStorage {
    private final UUID uuid;
    private int unlockedPages = 1;
    private final Map<Integer, ItemStack[]> pages = new HashMap<>();

    public PlayerStorage(UUID uuid) {
        this.uuid = uuid;
    }

    public int getUnlockedPages() {
        return unlockedPages;
    }

    public void setUnlockedPages(int pages) {
        this.unlockedPages = pages;
    }

    public void unlockNextPage() {
        this.unlockedPages++;
    }

    public ItemStack[] getPageContents(int page) {
        // A page not seen before gets an empty array that stays in the map, so writes through the
        // returned array persist; slots run 0 to 44.
        return pages.computeIfAbsent(page, k -> new ItemStack[45]); // 45 container slots
    }

    public void setPageContents(int page, ItemStack[] contents) {
        pages.put(page, contents);
    }

    public void setItem(int page, int slot, ItemStack item) {
        getPageContents(page)[slot] = item;
    }

    public void addItem(ItemStack item) {
        ItemStack toAdd = item.clone();
        
        // Only unlocked pages are searched, and whatever does not fit stays as the caller's stack
        // amount.
        for (int p = 0; p < unlockedPages; p++) {
            ItemStack[] contents = getPageContents(p);
            for (int s = 0; s < contents.length; s++) {
                if (contents[s] == null) {
                    contents[s] = toAdd.clone();
                    item.setAmount(0);
                    return;
                } else if (contents[s].isSimilar(toAdd)) {
                    // Example: with a max stack size of 64 and 60 in the slot, adding 10 fills the
                    // slot to 64 and carries 6 on to later slots.
                    int space = contents[s].getMaxStackSize() - contents[s].getAmount();
                    int adding = Math.min(space, toAdd.getAmount());
                    contents[s].setAmount(contents[s].getAmount() + adding);
                    toAdd.setAmount(toAdd.getAmount() - adding);
                    item.setAmount(toAdd.getAmount());
                    if (toAdd.getAmount() <= 0) return;
                }
            }
        }
    }
}
