package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit server, not a rebuilt one: the worlds "world", "world_nether" and
 * "world_the_end", the players that join, a scheduler that runs only when told to, and one plug-in
 * loaded the way a server loads it. main() is a console server that reads lines from standard
 * input (see README.md) and prints what players and the console are shown.
 */
public class Server {
    private final File root;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            show("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private long tick;

    /**
     * @param root the server's folder, which holds plugins/NAME/ for the plug-in's data
     */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        for (World world : new World[] {new World("world", World.Environment.NORMAL),
                new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END)}) {
            worlds.put(world.getName(), world);
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("[SEVERE] " + line + ": " + e);
            }
        }
        server.stop();
    }

    /**
     * Reads plugin.yml through the class loader, creates the main class and enables it.
     */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * One console line: join, op, quit, move, wait, tab, or a command typed by a player or, with no
     * name, the console.
     */
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> players.put(words[1].toLowerCase(), new Player(this, words[1], getWorld("world").getSpawnLocation()));
            case "op" -> ops.add(words[1].toLowerCase());
            case "quit" -> players.remove(words[1].toLowerCase()).setOnline(false);
            case "move" -> getPlayer(words[1]).moveTo(new Location(getWorld(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5])));
            case "wait" -> runTicks(Long.parseLong(words[1]));
            case "tab" -> command(line.substring(line.indexOf("tab") + 3), true);
            default -> command(line.trim(), false);
        }
    }

    private void command(String line, boolean tab) {
        int slash = line.indexOf('/');
        String name = slash < 0 ? "" : line.substring(0, slash).trim();
        CommandSender sender = name.isEmpty() ? console : getPlayer(name);
        String[] words = line.substring(slash + 1).split(" +", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (slash < 0 || sender == null || command == null) {
            print("Unknown line, player or command: " + line);
        } else if (tab) {
            show((sender == console ? "console" : name) + " tab", String.join(" ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    /**
     * Runs the scheduler for that many ticks, 20 a second.
     */
    public void runTicks(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                long[] timing = tasks.get(task);
                if (timing != null && timing[0] <= tick) {
                    timing[0] += timing[1];
                    task.run();
                }
            }
        }
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + Math.max(1, delay), period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    public String getBukkitVersion() {
        return "1.21.5-R0.1-SNAPSHOT";
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /**
     * Prints what a player or the console is shown, as "[who] text", without colour codes.
     */
    public void show(String who, String text) {
        print("[" + who + "] " + text.replaceAll("§.", ""));
    }

    public void print(String line) {
        out.println(line);
    }
}
