package com.evvenia.spicymike;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Offers the sender's own home names for the first argument.
 */
public class HomeTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1 || !(sender instanceof Player player)) {
            return new ArrayList<>();
        }
        return matching(homeNames(player), args[0]);
    }

    /**
     * Read from homes.yml, where HomeCommands keeps them under "homes.<player UUID>".
     */
    static List<String> homeNames(Player player) {
        ConfigurationSection section = EvveNia.getInstance().getHomesConfig().getConfigurationSection("homes." + player.getUniqueId());
        return section == null ? new ArrayList<>() : new ArrayList<>(section.getKeys(false));
    }

    /**
     * The options that start with what is typed, ignoring case, sorted.
     */
    static List<String> matching(Collection<String> options, String typed) {
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(typed.toLowerCase())) {
                matches.add(option);
            }
        }
        matches.sort(null);
        return matches;
    }
}
