// Stand-in for the Minecraft server and the Bukkit API's Server, not the real one: it loads plug-in
// jars by their plugin.yml, then turns console lines into block breaks, mob deaths, permissions and
// commands, and drops what the events leave.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Each command a plugin.yml names, by lower-case name. */
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    /** Every message the console was sent, in order. */
    public final List<String> consoleReceived = new ArrayList<>();
    private final CommandSender consoleSender = message -> {
        consoleReceived.add(message);
        System.out.println("[to console] " + message);
    };

    /** A server whose plug-ins keep their data folders under root/plugins/. */
    public Server(File root) {
        this.root = root;
    }

    /** Loads each plug-in jar given, then runs console lines from standard input until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new File(jar));
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                System.out.println("Bad console line '" + line + "': " + e.getMessage());
            }
        }
        server.stop();
    }

    /** Loads a plug-in from a jar, or a folder of classes, by its plugin.yml, and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = Objects.requireNonNull(loader.findResource("plugin.yml"), "no plugin.yml in " + jar).openStream()) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString())
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), this);
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString().toLowerCase(Locale.ROOT), plugin);
            }
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    /** The player of this name, made on first mention. */
    public Player getPlayer(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, this));
    }

    /**
     * One console line: break MATERIAL [PLAYER], kill ENTITY MATERIAL:AMOUNT[,...] [PLAYER],
     * perm PLAYER NODE true|false, cmd PLAYER COMMAND [ARGS...], or a command typed at the console.
     */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "break" -> breakBlock(material(words[1]), words.length > 2 ? getPlayer(words[2]) : null);
            case "kill" -> kill(Objects.requireNonNull(EntityType.fromName(words[1]), "unknown entity " + words[1]),
                    words[2], words.length > 3 ? getPlayer(words[3]) : null);
            case "perm" -> getPlayer(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "cmd" -> command(getPlayer(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
            case "" -> { }
            default -> command(consoleSender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private static Material material(String name) {
        return Objects.requireNonNull(Material.matchMaterial(name), "unknown material " + name);
    }

    private void breakBlock(Material material, Player player) {
        Block block = new Block(material, new Location(world, 0, 64, 0));
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (ItemStack drop : block.getDrops()) {
                world.dropItemNaturally(block.getLocation(), drop);
            }
            block.setType(Material.AIR);
        }
    }

    private void kill(EntityType type, String drops, Player killer) {
        List<ItemStack> stacks = new ArrayList<>();
        for (String drop : drops.split(",")) {
            String[] stack = drop.split(":");
            stacks.add(new ItemStack(material(stack[0]), Integer.parseInt(stack[1])));
        }
        EntityDamageEvent.DamageCause cause = killer != null
                ? EntityDamageEvent.DamageCause.ENTITY_ATTACK : EntityDamageEvent.DamageCause.CUSTOM;
        LivingEntity entity = new LivingEntity(type, new Location(world, 0, 64, 0), killer, new EntityDamageEvent(cause));
        EntityDeathEvent event = new EntityDeathEvent(entity, stacks);
        pluginManager.callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            if (drop.getType() != Material.AIR) {
                world.dropItemNaturally(entity.getLocation(), drop);
            }
        }
    }

    private void command(CommandSender sender, String name, String[] args) {
        String command = name.toLowerCase(Locale.ROOT);
        JavaPlugin plugin = commands.get(command);
        if (plugin == null) {
            System.out.println("Unknown command: " + name);
        } else {
            plugin.onCommand(sender, new Command(command), name, args);
        }
    }
}
