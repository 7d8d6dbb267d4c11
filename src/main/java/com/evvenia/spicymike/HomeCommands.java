/*
 * Runs every home command: onCommand routes by declared command name, and each handler checks
 * sender type or permission, then argument count and cooldowns. Handlers then read or change homes
 * in the plugin's homes config, saving to disk after every write. They reply with texts from
 * messages.yml and, when enabled, a configured sound. Setting, renaming and deleting share one
 * "modification" cooldown, started only after a change succeeds. This class only reads the
 * "teleport" cooldown. Admin commands skip cooldowns and sounds.
 */
package com.evvenia.spicymike;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Handles every home command. Homes live in homes.yml under "homes.<player UUID>.<name>", always
 * with lower-case names and never with a dot, which would nest the name as sections.
 */
public class HomeCommands implements CommandExecutor {

    private final EvveNia plugin;

    public HomeCommands(EvveNia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Switching on the declared name, not the typed label, sends aliases to the same handler.
        // A name not listed returns false, which makes Bukkit show the command's usage text.
        switch (command.getName().toLowerCase()) {
            case "sethome":
                return setHome(sender, args);
            case "home":
                return teleportHome(sender, args);
            case "homes":
                return listHomes(sender);
            case "seehomes":
                return seeHomes(sender, args);
            case "setmaxhome":
                return setMaxHome(sender, args);
            case "toggledimension":
                return toggleDimension(sender, args);
            case "delhome":
                return deleteHome(sender, args);
            case "admindelhome":
                return adminDeleteHome(sender, args);
            case "renamehome":
                return renameHome(sender, args);
        }
        return false;
    }

    /**
     * Changes the one global default limit, not a per-player one. Any parsed integer is stored: -1
     * makes setHome treat every player as unlimited, and 0 refuses every non-op.
     */
    private boolean setMaxHome(CommandSender sender, String[] args) {
        if (!sender.hasPermission("evvenia.maxhome")) {
            sender.sendMessage(plugin.getMessage("errors.no-permission"));
            playFail(sender);
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage(plugin.getMessage("usage.setmaxhome"));
            playFail(sender);
            return true;
        }
        try {
            int maxHomes = Integer.parseInt(args[0]);
            plugin.getConfig().set("default-max-homes", maxHomes);
            plugin.saveConfig();
            sender.sendMessage(plugin.getMessage("success.max-homes-set").replace("%max%", String.valueOf(maxHomes)));
            if (sender instanceof Player) {
                playSuccess((Player) sender, "home-set");
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getMessage("errors.invalid-number"));
            playFail(sender);
        }
        return true;
    }

    /**
     * Accepts only the three names that getDimension produces. The config is flipped from its
     * current value, and the reported status is the new state: a dimension that was enabled
     * reports "disabled".
     */
    private boolean toggleDimension(CommandSender sender, String[] args) {
        if (!sender.hasPermission("evvenia.toggledimension")) {
            sender.sendMessage(plugin.getMessage("errors.no-permission"));
            playFail(sender);
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage(plugin.getMessage("usage.toggledimension"));
            playFail(sender);
            return true;
        }
        String dimension = args[0].toLowerCase();
        if (!dimension.equals("overworld") && !dimension.equals("nether") && !dimension.equals("end")) {
            sender.sendMessage(plugin.getMessage("errors.invalid-dimension"));
            playFail(sender);
            return true;
        }
        boolean current = plugin.isDimensionEnabled(dimension);
        plugin.setDimensionEnabled(dimension, !current);
        String status = current ? "disabled" : "enabled";
        sender.sendMessage(plugin.getMessage("success.dimension-toggled").replace("%dimension%", dimension).replace("%status%", status));
        if (sender instanceof Player) {
            playSuccess((Player) sender, "home-set");
        }
        return true;
    }

    /**
     * Console and other non-player senders get no sound.
     */
    private void playFail(CommandSender sender) {
        if (sender instanceof Player) {
            playFail((Player) sender);
        }
    }

    /**
     * Only the new name is checked for a dot, since only it is written as a key. The old name is
     * just looked up.
     */
    private boolean renameHome(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("errors.player-only"));
            return true;
        }

        if (args.length != 2 || args[1].contains(".")) {
            player.sendMessage(plugin.getMessage("usage.renamehome"));
            return true;
        }

        String oldName = args[0].toLowerCase();
        String newName = args[1].toLowerCase();

        if (plugin.getCooldownManager().hasCooldown(player.getUniqueId(), "modification")) {
            long remaining = plugin.getCooldownManager().getRemainingCooldown(player.getUniqueId(), "modification");
            player.sendMessage(plugin.getMessage("errors.cooldown-modification").replace("%time%", String.valueOf(remaining)));
            playFail(player);
            return true;
        }

        Location home = getHome(player, oldName);
        if (home == null) {
            player.sendMessage(plugin.getMessage("errors.home-not-found").replace("%home%", oldName));
            playFail(player);
            return true;
        }

        // Renaming a home to its own name ends here with "home exists", because the lookup finds
        // the old entry.
        if (getHome(player, newName) != null) {
            player.sendMessage(plugin.getMessage("errors.home-exists").replace("%home%", newName));
            playFail(player);
            return true;
        }

        // The copy is written before the old entry is removed, so a failed delete still leaves the
        // home reachable. Each step saves homes.yml, so the file is written twice.
        saveHome(player, newName, home);
        deleteHome(player, oldName);

        player.sendMessage(plugin.getMessage("success.home-renamed").replace("%oldName%", oldName).replace("%newName%", newName));
        playSuccess(player, "home-renamed");
        
        plugin.getCooldownManager().setCooldown(player.getUniqueId(), "modification", plugin.getHomeModificationCooldown());

        return true;
    }

    /**
     * The checks run in order: cooldown, current world's dimension, duplicate name, then limit. So
     * a duplicate name reports "exists" even at the limit.
     */
    private boolean setHome(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("errors.player-only"));
            return true;
        }

        if (args.length != 1 || args[0].contains(".")) {
            player.sendMessage(plugin.getMessage("usage.sethome"));
            return true;
        }

        if (plugin.getCooldownManager().hasCooldown(player.getUniqueId(), "modification")) {
            long remaining = plugin.getCooldownManager().getRemainingCooldown(player.getUniqueId(), "modification");
            player.sendMessage(plugin.getMessage("errors.cooldown-modification").replace("%time%", String.valueOf(remaining)));
            playFail(player);
            return true;
        }

        String dimension = getDimension(player.getWorld());
        if (!plugin.isDimensionEnabled(dimension)) {
            player.sendMessage(plugin.getMessage("errors.dimension-disabled").replace("%dimension%", dimension));
            playFail(player);
            return true;
        }

        String homeName = args[0].toLowerCase();

        if (getHome(player, homeName) != null) {
            player.sendMessage(plugin.getMessage("errors.home-exists").replace("%home%", homeName));
            playFail(player);
            return true;
        }

        int maxHomes = getMaxHomes(player);
        // With a default of 3, a player who already has 3 homes is refused. Ops get -1 and skip
        // the check.
        if (maxHomes != -1 && getHomes(player).size() >= maxHomes) {
            player.sendMessage(plugin.getMessage("errors.max-homes").replace("%max%", String.valueOf(maxHomes)));
            playFail(player);
            return true;
        }

        saveHome(player, homeName, player.getLocation());
        player.sendMessage(plugin.getMessage("success.home-set").replace("%home%", homeName));
        playSuccess(player, "home-set");
        
        // The cooldown starts only after a successful save, so rejected attempts don't restart it.
        plugin.getCooldownManager().setCooldown(player.getUniqueId(), "modification", plugin.getHomeModificationCooldown());

        return true;
    }

    /**
     * Resolves a home name, checks the teleport cooldown, then hands the location to the teleport
     * manager. The home is taken from the loaded map, not by a second config read.
     */
    private boolean teleportHome(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("errors.player-only"));
            return true;
        }


        Map<String, Location> homes = getHomes(player);
        if (homes.isEmpty()) {
            player.sendMessage(plugin.getMessage("errors.no-homes"));
            playFail(player);
            return true;
        }

        String homeName;
        if (args.length == 0) {
            // With no argument, a player who has exactly one home goes there. With more, no
            // default can be picked, so the usage text is shown.
            if (homes.size() == 1) {
                homeName = homes.keySet().iterator().next();
            } else {
                player.sendMessage(plugin.getMessage("usage.home"));
                return true;
            }
        } else {
            homeName = args[0].toLowerCase();
        }

        // Checked after the name is resolved but before the lookup, so a player on cooldown is
        // told the wait even when the name is wrong.
        if (plugin.getCooldownManager().hasCooldown(player.getUniqueId(), "teleport")) {
            long remaining = plugin.getCooldownManager().getRemainingCooldown(player.getUniqueId(), "teleport");
            player.sendMessage(plugin.getMessage("errors.cooldown-teleport").replace("%time%", String.valueOf(remaining)));
            playFail(player);
            return true;
        }

        Location home = homes.get(homeName);
        if (home == null) {
            player.sendMessage(plugin.getMessage("errors.home-not-found").replace("%home%", homeName));
            playFail(player);
            return true;
        }
        playSuccess(player, "teleport-start");
        plugin.getTeleportManager().startTeleport(player, home, homeName);

        return true;
    }

    private boolean listHomes(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("errors.player-only"));
            return true;
        }

        Map<String, Location> homes = getHomes(player);
        if (homes.isEmpty()) {
            player.sendMessage(plugin.getMessage("errors.no-homes"));
            return true;
        }

        player.sendMessage(plugin.getMessage("homes.list-header").replace("%player%", player.getName()));
        for (Map.Entry<String, Location> entry : homes.entrySet()) {
            Location loc = entry.getValue();
            String dimension = getDimension(loc.getWorld());
            // Coordinates are shown to one decimal via String.format, which uses the default
            // locale's decimal separator. Entries come from a HashMap, so they appear in no set
            // order.
            player.sendMessage(plugin.getMessage("homes.list-format")
                    .replace("%home%", entry.getKey())
                    .replace("%x%", String.format("%.1f", loc.getX()))
                    .replace("%y%", String.format("%.1f", loc.getY()))
                    .replace("%z%", String.format("%.1f", loc.getZ()))
                    .replace("%dimension%", dimension));
        }
        return true;
    }

    /**
     * Works from the console, since only a permission is needed. Bukkit.getPlayer finds online
     * players only.
     */
    private boolean seeHomes(CommandSender sender, String[] args) {
        if (!sender.hasPermission("evvenia.seehomes")) {
            sender.sendMessage(plugin.getMessage("errors.no-permission"));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(plugin.getMessage("usage.seehomes"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(plugin.getMessage("errors.player-not-found").replace("%player%", args[0]));
            return true;
        }

        Map<String, Location> homes = getHomes(target);
        if (homes.isEmpty()) {
            sender.sendMessage(plugin.getMessage("homes.no-homes-other").replace("%player%", target.getName()));
            return true;
        }

        // Reuses the owner's list header and line format, filled with the target's name.
        sender.sendMessage(plugin.getMessage("homes.list-header").replace("%player%", target.getName()));
        for (Map.Entry<String, Location> entry : homes.entrySet()) {
            Location loc = entry.getValue();
            String dimension = getDimension(loc.getWorld());
            sender.sendMessage(plugin.getMessage("homes.list-format")
                    .replace("%home%", entry.getKey())
                    .replace("%x%", String.format("%.1f", loc.getX()))
                    .replace("%y%", String.format("%.1f", loc.getY()))
                    .replace("%z%", String.format("%.1f", loc.getZ()))
                    .replace("%dimension%", dimension));
        }
        return true;
    }

    /**
     * An overload of deleteHome: this one parses arguments and enforces the cooldown, while the
     * Player overload does the config removal.
     */
    private boolean deleteHome(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("errors.player-only"));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(plugin.getMessage("usage.delhome"));
            return true;
        }

        if (plugin.getCooldownManager().hasCooldown(player.getUniqueId(), "modification")) {
            long remaining = plugin.getCooldownManager().getRemainingCooldown(player.getUniqueId(), "modification");
            player.sendMessage(plugin.getMessage("errors.cooldown-modification").replace("%time%", String.valueOf(remaining)));
            playFail(player);
            return true;
        }

        String homeName = args[0].toLowerCase();
        if (getHome(player, homeName) == null) {
            player.sendMessage(plugin.getMessage("errors.home-not-found").replace("%home%", homeName));
            playFail(player);
            return true;
        }

        deleteHome(player, homeName);
        player.sendMessage(plugin.getMessage("success.home-deleted").replace("%home%", homeName));
        playSuccess(player, "home-deleted");
        
        plugin.getCooldownManager().setCooldown(player.getUniqueId(), "modification", plugin.getHomeModificationCooldown());

        return true;
    }

    /**
     * Unlike deleteHome, this needs permission instead of a player sender, uses no cooldown and
     * plays no sound. The target must be online.
     */
    private boolean adminDeleteHome(CommandSender sender, String[] args) {
        if (!sender.hasPermission("evvenia.admindelhome")) {
            sender.sendMessage(plugin.getMessage("errors.no-permission"));
            return true;
        }

        if (args.length != 2) {
            sender.sendMessage(plugin.getMessage("usage.admindelhome"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(plugin.getMessage("errors.player-not-found").replace("%player%", args[0]));
            return true;
        }

        String homeName = args[1].toLowerCase();
        if (getHome(target, homeName) == null) {
            sender.sendMessage(plugin.getMessage("errors.home-not-found-other").replace("%home%", homeName).replace("%player%", target.getName()));
            return true;
        }

        deleteHome(target, homeName);
        sender.sendMessage(plugin.getMessage("success.home-deleted-other").replace("%home%", homeName).replace("%player%", target.getName()));
        return true;
    }

    private void playFail(Player player) {
        // getBoolean returns false when "enable-sounds" is absent, so sounds stay off by default.
        if (!plugin.getConfig().getBoolean("enable-sounds")) return;
        // The configured text must match a Sound constant name exactly, since valueOf throws
        // IllegalArgumentException otherwise.
        player.playSound(player.getLocation(), Sound.valueOf(plugin.getConfig().getString("sounds.home-event-fail")), 1.0f, 1.0f);
    }

    private void playSuccess(Player player, String key) {
        if (!plugin.getConfig().getBoolean("enable-sounds")) return;
        // Keys used in this class are home-set, home-renamed, home-deleted and teleport-start,
        // each read from "sounds.<key>".
        player.playSound(player.getLocation(), Sound.valueOf(plugin.getConfig().getString("sounds." + key)), 1.0f, 1.0f);
    }

    private String getDimension(World world) {
        // Any environment other than nether or end, such as CUSTOM, reads as "overworld", so the
        // overworld toggle also governs such worlds.
        return switch (world.getEnvironment()) {
            case NORMAL -> "overworld";
            case NETHER -> "nether";
            case THE_END -> "end";
            default -> "overworld";
        };
    }

    /**
     * -1 means no limit and is given only to ops. Everyone else gets the single global default.
     */
    private int getMaxHomes(Player player) {
        if (player.isOp()) return -1;
        return plugin.getDefaultMaxHomes();
    }

    private Location getHome(Player player, String name) {
        // Returns null when no entry exists at that path, and callers use that null to mean "no
        // such home".
        return (Location) plugin.getHomesConfig().get("homes." + player.getUniqueId() + "." + name);
    }

    private Map<String, Location> getHomes(Player player) {
        Map<String, Location> homes = new HashMap<>();
        // getKeys(false) lists only the direct children, one per home name. A player with no
        // section yields an empty map.
        ConfigurationSection section = plugin.getHomesConfig().getConfigurationSection("homes." + player.getUniqueId());
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // The returned map is a fresh copy, so changing it does not touch the stored
                // homes.
                homes.put(key, (Location) section.get(key));
            }
        }
        return homes;
    }

    private void saveHome(Player player, String name, Location loc) {
        // The whole homes file is saved right after each single change.
        plugin.getHomesConfig().set("homes." + player.getUniqueId() + "." + name, loc);
        plugin.saveHomesConfig();
    }

    private void deleteHome(Player player, String name) {
        // Setting null removes the key. An emptied player section may remain, and it simply reads
        // as no homes.
        plugin.getHomesConfig().set("homes." + player.getUniqueId() + "." + name, null);
        plugin.saveHomesConfig();
    }
}
