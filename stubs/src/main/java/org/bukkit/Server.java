// Bukkit API and server stand-in: loads plug-ins; holds worlds, players, commands and tasks.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.milkbowl.vault.Vault;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server implements BukkitScheduler {
    final Map<String, World> worlds = new HashMap<>();
    final Map<UUID, Player> players = new HashMap<>();
    private final File folder;
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Server(File folder, boolean vault) {
        this.folder = folder;
        Bukkit.server = this;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(name));
        if (vault) enable(new Vault(), new PluginDescriptionFile("Vault", "1.7"));
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        // Only command names are read here, so aliases and permissions are ignored, and a
        // plugin.yml with no commands section fails, although Bukkit treats that section as
        // optional.
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) commands.put((String) name, new Command());
        enable(plugin, new PluginDescriptionFile((String) description.get("name"), String.valueOf(description.get("version"))));
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        pluginManager.enablePlugin(plugin);
        runTasks();
    }

    public void stop() {
        pluginManager.disablePlugins();
    }

    public void print(String line) {
        System.out.println(line.replaceAll("§.", ""));
    }

    public void join(String name) {
        players.put(offlineUuid(name), new Player(name, offlineUuid(name)));
        print(name + " joined the game");
    }

    public Player getPlayer(String name) { return players.get(offlineUuid(name)); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public PluginManager getPluginManager() { return pluginManager; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public Command getPluginCommand(String name) { return commands.get(name); }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
        return new BukkitTask();
    }

    // Runs the task on a thread of its own and waits for it.
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        CompletableFuture.runAsync(task).join();
        return new BukkitTask();
    }

    // As on the next tick.
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
