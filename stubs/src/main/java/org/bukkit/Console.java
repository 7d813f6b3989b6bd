// Stand-in server console: starts the stand-in server in the working folder and runs console lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import net.milkbowl.vault.Vault;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final Server server;
    private final CommandSender sender = new CommandSender() {
        public void sendMessage(String message) { server.print("[Console] " + message); }

        public boolean hasPermission(String permission) { return true; }
    };

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !List.of(args).contains("--no-vault"));
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        Console console = new Console(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); ) console.run(line);
        server.stop();
    }

    public void run(String line) {
        String command = line.replaceAll("#.*", "").trim();
        if (command.isEmpty()) return;
        server.print("> " + command);
        String[] words = command.split(" +");
        try {
            if (words[0].startsWith("/")) {
                server.dispatchCommand(sender, command.substring(1));
            } else if (words[0].endsWith(":")) {
                server.dispatchCommand(player(words[0].replace(":", "")), command.substring(command.indexOf('/') + 1));
            } else {
                switch (words[0]) {
                    case "join" -> server.join(words[1]);
                    case "op" -> player(words[1]).setOp(true);
                    case "perm" -> player(words[1]).addPermission(words[2]);
                    case "money" -> server.print(words[1] + " has " + ((Vault) server.getPluginManager().getPlugin("Vault"))
                            .depositPlayer(player(words[1]), Double.parseDouble(words[2])));
                    case "give" -> player(words[1]).getInventory().addItem(
                            new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                    case "place" -> player(words[1]).place(block(words, 2));
                    case "break" -> player(words[1]).breakBlock(block(words, 2));
                    case "feed" -> feed(block(words, 1), new ItemStack(Material.valueOf(words[5]), Integer.parseInt(words[6])));
                    case "click" -> player(words[1]).click(Integer.parseInt(words[2]));
                    case "close" -> player(words[1]).closeInventory();
                    case "chat" -> player(words[1]).chat(command.split(" +", 3)[2]);
                    case "inv" -> server.print(player(words[1]).getInventory() + "\n  cursor: " + player(words[1]).getItemOnCursor());
                    default -> server.print("Unknown console line.");
                }
            }
            server.runTasks();
        } catch (RuntimeException e) {
            server.print("Error: " + e);
        }
    }

    private Player player(String name) {
        return server.getPlayer(name);
    }

    private Block block(String[] words, int index) {
        return server.worlds.get(words[index]).getBlockAt(Integer.parseInt(words[index + 1]),
                Integer.parseInt(words[index + 2]), Integer.parseInt(words[index + 3]));
    }

    // A chest above the hopper gives one item a transfer. Worlds are not saved, so a restart leaves no hopper block.
    private void feed(Block hopper, ItemStack stack) {
        if (hopper.getInventory() == null) hopper.setType(Material.HOPPER);
        Block chest = hopper.getRelative(0, 1, 0);
        chest.setType(Material.CHEST);
        chest.getInventory().addItem(stack);
        for (int transfer = 0; transfer < stack.getAmount(); transfer++) hopper.pull(chest);
        server.print(chest.getInventory() + "\n" + hopper.getInventory());
    }
}
