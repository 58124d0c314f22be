/*
 * Unlike a real server, console input is read on the thread that runs the ticks, so a blocked read
 * holds back every scheduled task, and every event, the async chat event too, is fired from that
 * thread.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server: it loads one plugin from its jar (or classes folder) as a server
 * does, with PlaceholderAPI's stand-in beside it, enables it, then reads one console action a line
 * (see the README). Each tick runs the tasks that are due, then at most one line; at the end of
 * input a few more ticks run.
 */
public class ConsoleServer {

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Set<String> ops = new HashSet<>();
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PrintStream out;

    private ConsoleServer(PrintStream out) {
        this.out = out;
    }

    /** Arguments: the plugin's jar. Data folders go under plugins/ in the working folder. */
    public static void main(String[] args) throws Exception {
        run(new File(args[0]), new File("plugins"),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out, 50);
    }

    public static void run(File plugin, File pluginsFolder, BufferedReader input, PrintStream out, long tickMillis)
            throws Exception {
        ConsoleServer server = new ConsoleServer(out);
        Bukkit.setServer(server);
        JavaPlugin placeholderApi = new JavaPlugin() {
        };
        placeholderApi.init("PlaceholderAPI", new File(pluginsFolder, "PlaceholderAPI"), Map.of());
        server.pluginManager.addPlugin(placeholderApi);
        server.pluginManager.enablePlugin(placeholderApi);
        server.pluginManager.enablePlugin(server.load(plugin, pluginsFolder));
        for (int ticksLeft = 20; ticksLeft > 0; ) {
            Thread.sleep(tickMillis);
            server.scheduler.tick();
            String line = ticksLeft == 20 ? input.readLine() : null;
            if (line == null) {
                ticksLeft--;
                continue;
            }
            try {
                server.handle(line.trim());
            } catch (RuntimeException x) {
                out.println("Could not run '" + line + "': " + x);
            }
        }
    }

    /** The plugin's own classes come from its jar first, so each loaded plugin has classes of its own. */
    private JavaPlugin load(File file, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException x) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString())
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), description);
        pluginManager.addPlugin(plugin);
        print("[" + name + "] Enabling " + name + " v" + description.get("version"));
        return plugin;
    }

    /** Prints a line on the console, without colour codes. */
    public void print(String text) {
        out.println(text.replaceAll("\u00a7[0-9a-fk-orx]", ""));
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        if (line.startsWith("/")) {
            command(console, line.substring(1));
        } else if (words[0].equals("join")) {
            Player player = new Player(words[1]);
            players.put(words[1].toLowerCase(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit")) {
            Player player = player(words[1]);
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(words[1].toLowerCase());
        } else if (words[0].equals("op")) {
            ops.add(words[1].toLowerCase());
        } else if (words[0].equals("papi")) {
            String[] parse = line.split(" ", 4);
            print(PlaceholderAPI.setPlaceholders(players.get(parse[2].toLowerCase()), parse[3]));
        } else {
            act(player(words[0]), words[1], words.length > 2 ? words[2] : "");
        }
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void act(Player player, String action, String rest) {
        String name = player.getName();
        if (action.startsWith("/")) {
            command(player, (action + " " + rest).trim().substring(1));
        } else if (action.equals("chat")) {
            Event chat = new AsyncPlayerChatEvent(player, rest);
            pluginManager.callEvent(chat);
            if (!chat.isCancelled()) {
                // The printed line is the typed text in a fixed form, not the event's message and
                // format, which a server would use.
                print("<" + name + "> " + rest);
            }
        } else if (action.equals("click")) {
            InventoryView view = player.getOpenInventory();
            pluginManager.callEvent(new InventoryClickEvent(player, view,
                    view.getTopInventory().getItem(Integer.parseInt(rest) - 1)));
        } else if (action.equals("close")) {
            player.closeInventory();
        } else if (action.equals("move")) {
            Event move = new PlayerMoveEvent(player);
            pluginManager.callEvent(move);
            print(name + " move " + (move.isCancelled() ? "cancelled" : "allowed"));
        } else if (action.equals("inv")) {
            printItems(name + " view: " + player.getOpenInventory().getTitle(), player.getOpenInventory().getTopInventory());
            printItems(name + " inventory:", player.getInventory());
        } else if (action.equals("see")) {
            print(name + (player.canSee(player(rest)) ? " can see " : " cannot see ") + rest);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private void printItems(String heading, Inventory inventory) {
        print(heading);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                print("  " + (slot + 1) + ": " + item.getType() + " '" + item.getItemMeta().getDisplayName() + "' "
                        + item.getItemMeta().getLore());
            }
        }
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split(" +");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }
}
