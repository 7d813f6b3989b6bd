/*
 * Checks placement limits, stack and page filling, sorting, search masking, and the refusal and
 * error replies that the scenarios rely on. One test works on PlayerStorage directly, with no
 * console lines.
 */
package com.yourname.hopperflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.hopperflow.manager.PlayerStorage;

import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The rules and error paths the jobs rest on; every server here starts without Vault.
class RulesTest extends ServerTest {

    @BeforeEach
    void start() throws Exception {
        start(false);
    }

    @Test
    void limitsSpecialHoppers() throws Exception {
        writeConfig("storage:\n  default-hopper-limit: 1\n");
        restart();
        // Three special hoppers are given, and the first placement uses up the configured limit of
        // 1.
        run("join Lim", "/vstorage give Lim", "/vstorage give Lim", "/vstorage give Lim", "place Lim world 0 64 0");
        assertTrue(run("place Lim world 0 64 1").contains("[Lim] Limit reached! You can only place 1 Special Hoppers."));
        // hopperflow.limit.2 raises the limit to 2, and hopperflow.limit.unlimited then lifts it.
        assertTrue(run("perm Lim hopperflow.limit.2", "place Lim world 0 64 1").contains("You have placed"));
        assertTrue(run("place Lim world 0 64 2").contains("Limit reached! You can only place 2"));
        assertTrue(run("perm Lim hopperflow.limit.unlimited", "place Lim world 0 64 2").contains("You have placed"));
        assertFalse(run("give Lim HOPPER", "place Lim world 0 64 3").contains("You have placed"));
        // The plain HOPPER is not special, so it prints no message and adds no row, which leaves
        // the three special ones.
        assertEquals(3, query("SELECT count(*) FROM hopperflow_hoppers"));
    }

    @Test
    void addsToStorageByStackAndPage() {
        PlayerStorage storage = new PlayerStorage(UUID.randomUUID());
        // Page 0 holds 44 full stone stacks, and slot 44 is then set to 60 diamonds.
        for (int slot = 0; slot < 45; slot++) storage.setItem(0, slot, new ItemStack(Material.STONE, 64));
        storage.setItem(0, 44, new ItemStack(Material.DIAMOND, 60));
        ItemStack diamonds = new ItemStack(Material.DIAMOND, 10);
        storage.addItem(diamonds);
        assertEquals(64, storage.getPageContents(0)[44].getAmount());
        // Topping slot 44 up from 60 to 64 takes 4 of the 10, and addItem lowers the passed stack
        // in place to 6.
        assertEquals(6, diamonds.getAmount());
        storage.unlockNextPage();
        storage.addItem(diamonds);
        // Once page 1 is unlocked, the 6 leftover diamonds go to its first slot.
        assertEquals(6, storage.getPageContents(1)[0].getAmount());
    }

    @Test
    void sortsByTypeAndQuantity() throws Exception {
        run("join Ty", "give Ty BREAD 2", "give Ty DIAMOND 5", "give Ty STONE", "Ty: /vstorage");
        run("click Ty 54", "click Ty 0", "click Ty 55", "click Ty 1", "click Ty 56", "click Ty 2");
        // Slot 47 gives STONE, DIAMOND, BREAD, the order these are declared in Material. Slot 48
        // orders by amount, largest first: 5, 2, 1.
        assertTrue(run("click Ty 47").contains("0: STONE x1\n  1: DIAMOND x5\n  2: BREAD x2"));
        assertTrue(run("click Ty 48").contains("0: DIAMOND x5\n  1: BREAD x2\n  2: STONE x1"));
    }

    @Test
    void keepsMaskedItems() throws Exception {
        run("join Kim", "give Kim STONE", "Kim: /vstorage", "click Kim 54", "click Kim 0", "click Kim 50", "chat Kim dia");
        // With the search for 'dia' active the stone is masked, so clicking it must not pick it
        // up.
        assertTrue(run("click Kim 0", "inv Kim").contains("cursor: null"));
        // After reopening and clearing the filter, the masked stone is still in slot 0.
        assertTrue(run("close Kim", "Kim: /vstorage", "click Kim 51").contains("0: STONE x1"));
    }

    @Test
    void refusesToUnlockWithoutEconomy() throws Exception {
        assertTrue(restart().contains("Vault or an Economy provider was not found!"));
        // Without Vault the start warns, and the unlock click is refused.
        assertTrue(run("join Eco", "Eco: /vstorage", "click Eco 53").contains("Economy system not found!"));
    }

    @Test
    void answersItemLogRequests() throws Exception {
        run("join Ann", "join Lea", "/vstorage give Lea", "place Lea world 0 64 0", "feed world 0 64 0 STONE 1");
        assertTrue(run("Ann: /vlog Lea").contains("[Ann] No permission."));
        assertTrue(run("/vlog").contains("Usage: /vlog <player_name|player_uuid> [page]"));
        assertTrue(run("/vlog Nobody").contains("Player 'Nobody' not found or never played."));
        // The lookup uses the UUID derived from 'OfflinePlayer:Lea' instead of her name.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Lea".getBytes()).toString();
        assertTrue(run("/vlog " + uuid).contains("1x STONE"));
        assertTrue(run("/vlog Lea x").contains("Invalid page number. Using page 1."));
        // Lea has one entry, so page 2 is empty, and a page that is not a number falls back to
        // page 1.
        assertTrue(run("/vlog Lea 2").contains("No more log entries on this page."));
    }

    @Test
    void checksForUpdates() throws Exception {
        Files.writeString(folder.resolve("version.txt"), "1.0.0\n");
        writeConfig("update-check-url: " + folder.resolve("version.txt").toUri());
        // The file's trailing newline still counts as matching the running version 1.0.0.
        assertTrue(restart().contains("HopperFlow is up to date (1.0.0)."));
        writeConfig("update-check-url: " + folder.resolve("missing.txt").toUri());
        assertTrue(restart().contains("WARNING: Could not check for updates: java.io.FileNotFoundException"));
    }
}
