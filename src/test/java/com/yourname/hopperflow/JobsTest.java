/*
 * Runs each scenario as console lines against a server started with Vault, and checks the printed
 * text and the SQLite tables the plug-in writes. A fresh server starts before every test. run()
 * returns and clears everything printed since its last call, so each assertion sees only the
 * output of its own lines. query() reads the first column of the first row as a long.
 */
package com.yourname.hopperflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.hopperflow.api.HopperFlowItemProcessEvent;

import java.nio.file.Files;
import java.sql.Connection;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// One test a job of the stand-in server's console, as JOBS.md numbers them.
class JobsTest extends ServerTest {
    /**
     * Output printed while the server started, checked by startsAndStops.
     */
    private String log;

    @BeforeEach
    void start() throws Exception {
        log = start(true);
    }

    @Test
    void startsAndStops() throws Exception {
        assertTrue(log.contains("[HopperFlow] VirtualStorage has been successfully loaded."));
        // Before start the folder holds no HopperFlow config, so this default limit was written by
        // the first start.
        assertTrue(Files.readString(folder.resolve("plugins/HopperFlow/config.yml")).contains("default-hopper-limit: 5"));
        // ServerTest wrote this file with only 'enabled: false', so a serverUuid entry must have
        // been added during start.
        assertTrue(Files.readString(folder.resolve("plugins/bStats/config.yml")).contains("serverUuid"));
        assertEquals(4, query("SELECT count(*) FROM sqlite_master WHERE name LIKE 'hopperflow_%'"));
        // The connection is taken before stop so it can be checked afterwards, when it must report
        // closed.
        Connection database = Main.getInstance().getDatabaseManager().getConnection();
        server.stop();
        assertTrue(database.isClosed());
    }

    @Test
    void givesTheSpecialHopper() throws Exception {
        assertTrue(run("join Gus", "/vstorage give Gus", "inv Gus").contains(
                "0: HOPPER x1 \"Special Storage Hopper\" [Automatically moves items to, your virtual storage!]"));
    }

    @Test
    void placesASpecialHopper() throws Exception {
        assertTrue(run("join Pia", "/vstorage give Pia", "place Pia world 0 64 0").contains("[Pia] You have placed a Special Storage Hopper!"));
        // A placement stores exactly one row.
        assertEquals(1, query("SELECT count(*) FROM hopperflow_hoppers"));
    }

    @Test
    void breaksASpecialHopper() throws Exception {
        run("join Bo", "/vstorage give Bo", "place Bo world 0 64 0");
        assertTrue(run("break Bo world 0 64 0").contains("[Bo] Special Storage Hopper removed."));
        // Breaking the hopper removes the row that the placement stored.
        assertEquals(0, query("SELECT count(*) FROM hopperflow_hoppers"));
    }

    @Test
    void collectsIntoTheOwnersStorage() throws Exception {
        run("join Cy", "/vstorage give Cy", "place Cy world 0 64 0");
        // feed prints the chest and then the hopper. Both names ending the output with no slots
        // listed means all five diamonds passed through both.
        assertTrue(run("feed world 0 64 0 DIAMOND 5").endsWith("Chest\nHopper\n"));
        assertTrue(run("Cy: /vstorage").contains("0: DIAMOND x5"));
        // feed moves one diamond per transfer, five in all, so the logged amounts must add up to 5
        // however many rows they take.
        assertEquals(5, query("SELECT sum(item_amount) FROM hopperflow_item_log WHERE item_type = 'DIAMOND'"));
    }

    @Test
    void leavesItemsThatAnotherPluginHandled() throws Exception {
        // This listener marks every process event as handled, so the plug-in must leave both
        // stones in the chest.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onProcess(HopperFlowItemProcessEvent event) {
                event.setHandled(true);
            }
        }, Main.getInstance());
        run("join Hal", "/vstorage give Hal", "place Hal world 0 64 0");
        assertTrue(run("feed world 0 64 0 STONE 2").contains("Chest\n  0: STONE x2"));
        assertFalse(run("Hal: /vstorage").contains("STONE"));
    }

    @Test
    void opensTheStorage() throws Exception {
        assertTrue(run("join Ola", "Ola: /vstorage").contains("[Ola] opened Virtual Storage - Page 1"));
    }

    @Test
    void keepsWhatIsPutInAndTakenOut() throws Exception {
        // The first session moves the diamonds and the stone into storage slots 0 and 1. After a
        // restart the stone is taken back out, and a special hopper is placed.
        run("join Max", "give Max DIAMOND 3", "give Max STONE", "Max: /vstorage", "click Max 54", "click Max 0", "click Max 55", "click Max 1", "close Max");
        restart();
        run("join Max", "Max: /vstorage", "click Max 1", "click Max 55", "close Max", "/vstorage give Max", "place Max world 0 64 0");
        restart();
        // Worlds are not saved, so feed recreates the hopper block, and the bread lands in the
        // freed slot 1.
        String menu = run("join Max", "feed world 0 64 0 BREAD 2", "Max: /vstorage");
        // '45' right after slot 1 means storage slots 2 to 44 are empty and the listing has
        // reached the control row.
        assertTrue(menu.contains("0: DIAMOND x3\n  1: BREAD x2\n  45"));
    }

    @Test
    void sortsAlphabetically() throws Exception {
        run("join Sol", "give Sol STONE", "give Sol APPLE", "Sol: /vstorage", "click Sol 54", "click Sol 0", "click Sol 55", "click Sol 1");
        // Slot 46 sorts by name, which moves APPLE ahead of STONE.
        assertTrue(run("click Sol 46").contains("0: APPLE x1\n  1: STONE x1"));
    }

    @Test
    void searchesAndClears() throws Exception {
        run("join Sue", "give Sue DIAMOND", "give Sue STONE", "Sue: /vstorage", "click Sue 54", "click Sue 0", "click Sue 55", "click Sue 1");
        // Slot 50 asks for a search term in chat. STONE, which does not match 'dia', is shown as a
        // gray pane carrying its name.
        String found = run("click Sue 50", "chat Sue dia");
        assertTrue(found.contains("1: LIGHT_GRAY_STAINED_GLASS_PANE x1 \"STONE\""));
        assertTrue(found.contains("[Current: dia, "));
        assertTrue(run("click Sue 51").contains("1: STONE x1"));
        // Typing 'reset' as the search term also clears the filter, just as slot 51 does.
        assertTrue(run("click Sue 50", "chat Sue dia", "click Sue 50", "chat Sue reset").contains("[Current: None, "));
    }

    @Test
    void unlocksAndTurnsPages() throws Exception {
        run("join Pat", "money Pat 1500", "Pat: /vstorage");
        // Unlocking page 2 costs 1000 of the 1500, leaving 500. On page 2, slot 53 asks 2000 for
        // the next page, which is too much.
        assertTrue(run("click Pat 53").contains("[Pat] You have unlocked a new storage page for 1000.0 coins!"));
        assertTrue(run("click Pat 53").contains("Virtual Storage - Page 2"));
        assertTrue(run("click Pat 53").contains("You don't have enough money! You need 2000.0 coins."));
        assertTrue(run("click Pat 45").contains("Virtual Storage - Page 1"));
        // Depositing 0 just prints the balance, 1500 - 1000 = 500.
        assertTrue(run("money Pat 0").contains("Pat has 500.0"));
    }

    @Test
    void showsStatistics() throws Exception {
        run("join Sam", "/vstorage give Sam", "place Sam world 0 64 0", "feed world 0 64 0 STONE 1", "feed world 0 64 0 DIAMOND 2", "Sam: /vstorage");
        // Each collected type is listed with its total, so DIAMOND shows 2 from its two one-item
        // transfers.
        assertTrue(run("click Sam 52").contains("Your Statistics - Page 1\n  0: DIAMOND x1 \"Diamond\" [Collected: 2]\n  1: STONE x1 \"Stone\" [Collected: 1]"));
        assertTrue(run("click Sam 48").contains("[Sam] closed the menu"));
    }

    @Test
    void readsTheItemLog() throws Exception {
        run("join Lou", "/vstorage give Lou", "place Lou world 0 64 0", "feed world 0 64 0 STONE 1");
        // The pause keeps the two feeds apart in time. The later DIAMOND entry must then be listed
        // before STONE.
        Thread.sleep(5);
        String log = run("feed world 0 64 0 DIAMOND 1", "/vlog Lou");
        assertTrue(log.matches("(?s).*Item Log for Lou \\(Page 1\\).*\\] 1x DIAMOND at world 0,64,0.*\\] 1x STONE at world 0,64,0.*"));
    }

    @Test
    void listsTheBusiestChunksFirst() throws Exception {
        // Blocks at x and z 160 and 320 sit in chunks 10 and 20 (160 / 16 and 320 / 16).
        run("join Val", "op Val", "/vstorage give Val", "place Val world_nether 160 64 160", "/vstorage give Val", "place Val world_nether 320 64 320");
        String lag = run("feed world_nether 160 64 160 STONE 1", "feed world_nether 320 64 320 STONE 2", "/vlag");
        // Chunk 20:20 saw two movements and chunk 10:10 one, so 20:20 must be listed first.
        assertTrue(lag.indexOf("world_nether:20:20 - 2 item movements") < lag.indexOf("world_nether:10:10 - 1 item movements"));
    }

    @Test
    void reloadsTheConfiguration() throws Exception {
        writeConfig("storage:\n  base-cost: 50\n");
        assertTrue(run("/vstorage reload").contains("[HopperFlow] Plugin configuration has been reloaded."));
        // The written config sets only base-cost, so the unlock button must show 50 coins.
        assertTrue(run("join Rey", "Rey: /vstorage").contains("Cost: 50 Coins"));
    }

    @Test
    void tellsOfANewVersion() throws Exception {
        Files.writeString(folder.resolve("version.txt"), "9.9.9");
        writeConfig("update-check-url: " + folder.resolve("version.txt").toUri());
        // The check URL names a local file holding 9.9.9, which is newer than the running 1.0.0.
        assertTrue(restart().contains("A new version of HopperFlow is available: 9.9.9 (you are running 1.0.0)."));
    }
}
