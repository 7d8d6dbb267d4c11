/*
 * Plugin entry point that loads config.yml, messages.yml and homes.yml, builds the shared cooldown
 * and teleport managers, and binds every home command to a HomeCommands executor. Executors get
 * the plugin and reach the loaded configs and managers through its getters, so the loading in
 * onEnable must finish before registerCommands runs. Typed getters read settings from config.yml
 * with built-in fallbacks. Homes live in memory in homesConfig, and saveHomesConfig writes them
 * back to homes.yml.
 */
package com.evvenia.spicymike;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class EvveNia extends JavaPlugin {

    private static EvveNia instance;
    private FileConfiguration homesConfig;
    private File homesFile;

    private FileConfiguration messagesConfig;
    private CooldownManager cooldownManager;
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        // Set first, so getInstance returns this plugin to any code run during the rest of enable.
        instance = this;

        // Config files are loaded before the managers and executors are built, so command handlers
        // never see an unloaded config.
        saveDefaultConfig();
        loadMessagesConfig();
        setupHomesConfig();

        cooldownManager = new CooldownManager();
        teleportManager = new TeleportManager(this);

        registerCommands();

        getLogger().info("EvveNia has been enabled!");
        new ModrinthUpdateChecker(this, "easy-home-spm", "bukkit", "spigot", "paper", "folia", "purpur").check();
    }

    @Override
    public void onDisable() {
        // Home edits are already saved as they happen, so this is a final flush of the in-memory
        // homes.
        saveHomesConfig();

        getLogger().info("EvveNia has been disabled!");
    }

    /**
     * Each command gets its own HomeCommands instance, but they share state only through this
     * plugin. getCommand returns null for a name not declared in the plugin descriptor, so
     * requireNonNull fails enable at once. "homes" and "setmaxhome" get no tab completer.
     */
    private void registerCommands() {
        Objects.requireNonNull(getCommand("sethome")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("sethome")).setTabCompleter(new HomeTabCompleter());
        Objects.requireNonNull(getCommand("home")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("home")).setTabCompleter(new HomeTabCompleter());
        Objects.requireNonNull(getCommand("homes")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("seehomes")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("seehomes")).setTabCompleter(new PlayerTabCompleter());
        Objects.requireNonNull(getCommand("setmaxhome")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("toggledimension")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("toggledimension")).setTabCompleter(new DimensionTabCompleter());
        Objects.requireNonNull(getCommand("delhome")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("delhome")).setTabCompleter(new HomeTabCompleter());
        Objects.requireNonNull(getCommand("admindelhome")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("admindelhome")).setTabCompleter(new AdminHomeTabCompleter());
        Objects.requireNonNull(getCommand("renamehome")).setExecutor(new HomeCommands(this));
        Objects.requireNonNull(getCommand("renamehome")).setTabCompleter(new HomeTabCompleter());
    }

    private void loadMessagesConfig() {
        File messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // Passing false copies the bundled file only when it is absent, so edits on disk are
            // never overwritten.
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private void setupHomesConfig() {
        homesFile = new File(getDataFolder(), "homes.yml");
        if (!homesFile.exists()) {
            // A failed create is only logged, and loading still goes on with whatever the file
            // holds.
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create homes.yml!");
            }
        }
        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    public void saveHomesConfig() {
        // Save errors are logged, not thrown, so callers carry on with the change held only in
        // memory.
        try {
            homesConfig.save(homesFile);
        } catch (IOException e) {
            getLogger().severe("Could not save homes.yml!");
        }
    }

    public static EvveNia getInstance() {
        return instance;
    }

    public FileConfiguration getHomesConfig() {
        return homesConfig;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public String getMessage(String path) {
        // A missing path yields a visible placeholder instead of null. Every '&' becomes '§', the
        // chat colour prefix, so "&aDone" is sent as "§aDone".
        return messagesConfig.getString(path, "Message not found: " + path)
                .replace('&', '§');
    }

    public int getDefaultMaxHomes() {
        // The second argument of each getter is the value used when the key is absent from
        // config.yml.
        return getConfig().getInt("default-max-homes", 3);
    }

    public int getTeleportCooldown() {
        return getConfig().getInt("teleport-cooldown", 120);
    }

    public int getHomeModificationCooldown() {
        // Read in seconds by the home command handlers, which pass it to
        // CooldownManager.setCooldown.
        return getConfig().getInt("home-modification-cooldown", 300);
    }

    public int getTeleportDelay() {
        return getConfig().getInt("teleport-delay", 5);
    }

    public String getTeleportDisplay() {
        return getConfig().getString("teleport-display", "title");
    }

    public boolean isDimensionEnabled(String dimension) {
        // Keys are "dimensions.<name>", for example "dimensions.nether", and an absent key counts
        // as enabled.
        return getConfig().getBoolean("dimensions." + dimension, true);
    }

    public void setDimensionEnabled(String dimension, boolean enabled) {
        getConfig().set("dimensions." + dimension, enabled);
        // Written to config.yml at once, so a toggle persists without a separate save.
        saveConfig();
    }
}
